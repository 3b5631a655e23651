/*
 * Locates a two-dimensional barcode in a binary image and samples it into a module grid. detect
 * runs the steps in a fixed order. WhiteRectangleDetector finds four outer points,
 * sortCornersByDistance and reorderCorners put them in a consistent order, and
 * estimateAlignmentPoint replaces the fourth corner with an estimate. refineCorners then moves the
 * corners inward, and sampleGrid warps the region into an even-sized grid. Every estimate rests on
 * countTransitions, and module counts are taken as transitions plus one. A fourth corner outside
 * the image ends detection with NotFoundException.
 */
package app.zxing.detector;

import com.google.zxing.NotFoundException;

import com.google.zxing.common.detector.WhiteRectangleDetector;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;

public final class QRCodeDetector {

    private final BitMatrix bitMatrix;
    private final WhiteRectangleDetector finder;

    /**
     * Creating WhiteRectangleDetector can already throw NotFoundException, which passes straight
     * to the caller.
     */
    public QRCodeDetector(BitMatrix bitMatrix) throws NotFoundException {
        this.bitMatrix = bitMatrix;
        finder = new WhiteRectangleDetector(bitMatrix);
    }

    /**
     * Estimates the fourth corner from the other three. Transition counts along the edges stand in
     * for module counts, and points stepped a small fraction inward from corners act as
     * references. Each candidate is bottomLeft shifted by an edge vector divided by a transition
     * count plus one. Returns null when neither candidate lies inside the image.
     */
    private ResultPoint estimateAlignmentPoint(ResultPoint[] cornerPoints) {
        ResultPoint topLeft = cornerPoints[0];
        ResultPoint topRight = cornerPoints[1];
        ResultPoint bottomRight = cornerPoints[2];
        ResultPoint bottomLeft = cornerPoints[3];
        // 1. 统计边上的黑白跳变次数，用来估算模块数
        int y = countTransitions(topLeft, bottomLeft);

        // 2. 从角点沿边向内移动一小段，得到两条边上的参考点
        int x1 = countTransitions(topRight, bottomLeft) + 1;
        // With 5 transitions, x1 = 6 and x = 24, so vPoint lies 1/25 of the way from topLeft to
        // topRight.
        int x = x1 * 4;
        ResultPoint vPoint = interpolatePoint(topLeft, topRight, x);
        ResultPoint hPoint = interpolatePoint(bottomRight, topRight, (y + 1) * 4);

        // 3. 按参考点到第四角点的跳变次数，推出第四个角点的两个候选位置
        int colDiff = countTransitions(vPoint, bottomLeft);
        int rowDiff = countTransitions(hPoint, bottomLeft);
        // Adding 1 keeps the divisor at least 1, so zero transitions applies the full edge offset
        // instead of dividing by zero.
        float xPos = bottomLeft.getX() + (bottomRight.getX() - topRight.getX()) / (colDiff + 1);
        float yPos = bottomLeft.getY() + (bottomRight.getY() - topRight.getY()) / (colDiff + 1);
        ResultPoint t1 = new ResultPoint(xPos, yPos);

        xPos = bottomLeft.getX() + (topLeft.getX() - topRight.getX()) / (rowDiff + 1);
        yPos = bottomLeft.getY() + (topLeft.getY() - topRight.getY()) / (rowDiff + 1);
        ResultPoint t2 = new ResultPoint(xPos, yPos);

        // 4. 只取落在图像范围内的候选点
        if (isInside(t1)) {
            if (isInside(t2)) {
                // 5. 两个候选点都有效时，取到参考点跳变次数较多的那个
                int t1Diff = countTransitions(vPoint, t1) + countTransitions(hPoint, t1);
                int t2Diff = countTransitions(vPoint, t2) + countTransitions(hPoint, t2);
                // When both sums are equal, t2 is returned.
                return t1Diff > t2Diff ? t1 : t2;
            }
            return t1;
        }
        if (isInside(t2)) {
            return t2;
        }
        return null;
    }

    /**
     * The input's third and fourth points are read in swapped order. The result is one of four
     * cyclic rotations of (dl, tl, tr, dr), chosen by which edge has the fewest transitions.
     */
    private ResultPoint[] sortCornersByDistance(ResultPoint[] cp) { // 以跳变最少的边为基准重排四个角点
        ResultPoint tl = cp[0];
        ResultPoint tr = cp[1];
        ResultPoint dr = cp[3];
        ResultPoint dl = cp[2];
        // 四条边上的跳变次数
        int rowGap1 = countTransitions(tl, tr);
        int rowGap2 = countTransitions(tr, dr);
        int colGap1 = countTransitions(dr, dl);
        int colGap2 = countTransitions(dl, tl);
        // 依次比较，保留跳变最少的边对应的顺序
        ResultPoint[] cs = new ResultPoint[]{dl, tl, tr, dr};
        if (rowGap1 > rowGap2) {
            rowGap1 = rowGap2;
            cs[0] = tl;
            cs[1] = tr;
            cs[2] = dr;
            cs[3] = dl;
        }
        if (rowGap1 > colGap1) {
            rowGap1 = colGap1;
            cs[0] = tr;
            cs[1] = dr;
            cs[2] = dl;
            cs[3] = tl;
        }
        if (rowGap1 > colGap2) {
            cs[0] = dr;
            cs[1] = dl;
            cs[2] = tl;
            cs[3] = tr;
        }
        return cs;
    }

    /**
     * Steps a short way along the tr–bl diagonal from each end and compares the transitions from
     * those points to tl and to br. The side with fewer transitions keeps the current order;
     * otherwise the corners rotate one place. cp is changed in place and also returned.
     */
    private ResultPoint[] reorderCorners(ResultPoint[] cp) {    // 确定第二条实线边，必要时旋转角点顺序
        ResultPoint tl = cp[0];
        ResultPoint tr = cp[1];
        ResultPoint bl = cp[2];
        ResultPoint br = cp[3];
        // With 3 transitions along tl–br, x = 16, so v1 lies 1/17 of the way from tr to bl.
        int x = (countTransitions(tl, br) + 1) * 4;
        // 在 tr 与 bl 连线的两端各取一个靠内的点
        ResultPoint v1 = interpolatePoint(tr, bl, x);
        ResultPoint v2 = interpolatePoint(bl, tr, x);
        // 跳变较少的一侧为实线边
        if (countTransitions(v1, tl) < countTransitions(v2, br)) {
            cp[0] = tl;
            cp[1] = tr;
            cp[2] = bl;
            cp[3] = br;
        } else {
            cp[0] = tr;
            cp[1] = bl;
            cp[2] = br;
            cp[3] = tl;
        }
        return cp;
    }

    /**
     * x may run from 0 to width-1 inclusive, but y must be above 0 and at most height-1, so points
     * on the top row count as outside.
     */
    private boolean isInside(ResultPoint p) {
        return 0 <= p.getX() && p.getX() <= bitMatrix.getWidth() - 1
                && 0 < p.getY() && p.getY() <= bitMatrix.getHeight() - 1;
    }

    /**
     * Moves each coordinate one pixel away from the center. A coordinate exactly at the center
     * moves in the positive direction.
     */
    private static ResultPoint offsetOutward(ResultPoint p, float cx, float cy) {
        float x = p.getX();
        float y = p.getY();
        if (x < cx) x -= 1.0f;
        else x += 1.0f;
        if (y < cy) y -= 1.0f;
        else y += 1.0f;
        return new ResultPoint(x, y);
    }

    /**
     * Uses GridSampler's perspective mapping to place module centers from 0.5 to dimension-0.5
     * onto the image points. The image points are passed as topLeft, bottomLeft, bottomRight,
     * topRight, so the grid's x axis runs from topLeft toward bottomLeft. Sampling can throw
     * NotFoundException.
     */
    private static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomRight, ResultPoint bottomLeft, int dimensionX, int dimensionY) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();
        float max_x = dimensionX - 0.5f;
        float max_y = dimensionY - 0.5f;
        // 把四个角点映射到 dimensionX × dimensionY 的模块网格上采样
        return sampler.sampleGrid(image, dimensionX, dimensionY,
                0.5f, 0.5f, max_x, 0.5f, max_x, max_y, 0.5f, max_y,
                topLeft.getX(), topLeft.getY(), bottomLeft.getX(), bottomLeft.getY(),
                bottomRight.getX(), bottomRight.getY(), topRight.getX(), topRight.getY());
    }

    // 从 start 向 end 移动两点距离的 1/(steps+1)
    private static ResultPoint interpolatePoint(ResultPoint start, ResultPoint end, int steps) {
        // steps = 0 gives the midpoint. Every caller passes a count times 4, which is at least 4,
        // so the divisor is never zero.
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        dx /= steps + 1;
        dy /= steps + 1;
        return new ResultPoint(start.getX() + dx, start.getY() + dy);
    }

    /**
     * Module counts taken from the raw corners give inward reference points, and a second count
     * gives even module counts w2 and h2. Each corner is then pushed one pixel away from the
     * center. Finally, each corner is moved inward along its two adjacent edges by 1/(h2*4+1) and
     * 1/(w2*4+1) of their lengths.
     */
    private ResultPoint[] refineCorners(ResultPoint[] cp) {
        ResultPoint tl = cp[0];
        ResultPoint tr = cp[1];
        ResultPoint br = cp[2];
        ResultPoint bl = cp[3];

        // 两条边上的初步模块数
        int w1 = countTransitions(tl, bl) + 1;
        int h1 = countTransitions(br, bl) + 1;
        // 从角点向 tr 方向内移的参考点
        ResultPoint v1 = interpolatePoint(tl, tr, h1 * 4);
        ResultPoint v2 = interpolatePoint(br, tr, w1 * 4);

        // 由参考点重新估算模块数，并取偶数
        int w2 = countTransitions(v1, bl) + 1;
        int h2 = countTransitions(v2, bl) + 1;
        // Odd counts round up to the next even number; for example, 11 becomes 12.
        if ((w2 & 0x01) == 1) {
            w2++;
        }
        if ((h2 & 0x01) == 1) {
            h2++;
        }

        ResultPoint[] b = new ResultPoint[4];
        // 四个角点的中心
        float cx = (tl.getX() + tr.getX() + br.getX() + bl.getX()) / 4.0f;
        float cy = (tl.getY() + tr.getY() + br.getY() + bl.getY()) / 4.0f;
        // 每个角点先远离中心一个像素
        b[0] = offsetOutward(tl, cx, cy);
        b[1] = offsetOutward(tr, cx, cy);
        b[2] = offsetOutward(br, cx, cy);
        b[3] = offsetOutward(bl, cx, cy);
        tl = b[0];
        tr = b[1];
        br = b[2];
        bl = b[3];

        // 再沿两条相邻边向内移动，使角点落在模块内部
        v1 = interpolatePoint(tl, tr, h2 * 4);
        v1 = interpolatePoint(v1, bl, w2 * 4);
        b[0] = v1;
        v1 = interpolatePoint(tr, tl, h2 * 4);
        v1 = interpolatePoint(v1, br, w2 * 4);
        b[1] = v1;
        v1 = interpolatePoint(br, bl, h2 * 4);
        v1 = interpolatePoint(v1, tr, w2 * 4);
        b[2] = v1;
        v1 = interpolatePoint(bl, br, h2 * 4);
        v1 = interpolatePoint(v1, tl, w2 * 4);
        b[3] = v1;
        return b;
    }

    // 沿两点连线(Bresenham)统计黑白跳变次数
    private int countTransitions(ResultPoint from, ResultPoint to) {
        int fromX = (int) from.getX();
        int fromY = (int) from.getY();
        int toX = (int) to.getX();
        // Only the end y is clamped to the last row; the other coordinates are used as truncated.
        int toY = Math.min(bitMatrix.getHeight() - 1, (int) to.getY());

        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Starting the error term at -dx/2 makes the minor coordinate step near the halfway point
        // of each pixel.
        int error = -dx / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        boolean inBlack = bitMatrix.get(steep ? fromY : fromX, steep ? fromX : fromY);
        for (int x = fromX, y = fromY; x != toX; x += xstep) {

            boolean isBlack = bitMatrix.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }

            error += dy;
            if (error > 0) {
                // Stops early once y has already reached toY and would step past it.
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }

    public DetectorResult detect() throws NotFoundException {
        // 找出条码的四个角点并确定其顺序
        ResultPoint[] cp = finder.detect();
        cp = sortCornersByDistance(cp);
        cp = reorderCorners(cp);
        ResultPoint fp = estimateAlignmentPoint(cp);
        // Without an in-image estimate for the fourth corner, the barcode is reported as not
        // found.
        if (fp == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The estimated point replaces whatever cp[3] held after reordering.
        cp[3] = fp;
        cp = refineCorners(cp);

        ResultPoint topLeft = cp[0];
        ResultPoint topRight = cp[1];
        ResultPoint bottomRight = cp[2];
        ResultPoint bottomLeft = cp[3];

        // 按跳变次数估算两个方向的模块数，并取偶数
        BitMatrix image;
        int x1 = 1 + countTransitions(topLeft, bottomLeft);
        int y1 = 1 + countTransitions(bottomRight, bottomLeft);
        if ((x1 & 0x01) == 1) {
            x1++;
        }
        if ((y1 & 0x01) == 1) {
            y1++;
        }

        // 两个方向的模块数接近时按正方形处理
        if (x1 * 4 < y1 * 6 && y1 * 4 < x1 * 6) {
            x1 = Math.max(x1, y1);
            y1 = x1;
        }
        image = sampleGrid(bitMatrix, topLeft, topRight, bottomRight, bottomLeft, x1, y1);
        // The refined corners are returned in topLeft, topRight, bottomRight, bottomLeft order
        // alongside the sampled grid.
        return new DetectorResult(image, new ResultPoint[]{topLeft, topRight, bottomRight, bottomLeft});
    }

}
