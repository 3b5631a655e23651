/*
 * Searches a binarized image for pairs of bar patterns whose run widths match two fixed ratio
 * tables, trying the image at four rotations until one matches. detect rotates the black matrix
 * and calls scanForPatterns, which calls findPatternsAt repeatedly. findPatternsAt runs scanLine
 * once with the top ratios, then again with the bottom ratios, starting where the first pattern's
 * top row ends. scanLine checks single rows with findSegment, which rates each window of
 * alternating black and white runs with scoreRatio. Each hit is an 8-point corner array.
 */
package scan.finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public abstract class FinderPatternDetector {

    /**
     * scanLine returns top-left, top-right, bottom-left and bottom-right. This order stores the
     * first pattern's corners at 0, 4, 1 and 5, and BOTTOM_ORDER stores the second pattern's at 6,
     * 2, 7 and 3.
     */
    private static final int[] TOP_ORDER = {0, 4, 1, 5};// 第一组图案结果点的存放下标
    private static final int[] BOTTOM_ORDER = {6, 2, 7, 3};// 第二组图案结果点的存放下标
    /**
     * Relative widths of alternating runs, starting with black: 8 runs summing to 17 units (ending
     * white), then 9 runs summing to 18 units (ending black).
     */
    private static final int[] TOP_RATIOS = {8, 1, 1, 1, 1, 1, 1, 3};// 第一组图案比例
    private static final int[] BOTTOM_RATIOS = {7, 1, 1, 3, 1, 1, 1, 2, 1};// 第二组图案比例

    /**
     * Tried in this order; the first rotation that yields any pattern wins.
     */
    private static final int[] ROTATIONS_DEG = { 0, 180, 270, 90};// 角度
    private static final float MEDIAL_RATIO_THRESHOLD = 0.42f;// 中间比例阈值
    private static final float RATIO_MARGIN = 0.8f;// 比例边界
    /**
     * Used as the row stride while looking for a first match, as the row gap after a found region,
     * and as the pixel tolerance when following a pattern down.
     */
    private static final int SKIP_STEP = 5;// 跳过步数

    // 旋转矩阵
    private static BitMatrix rotateMatrix(BitMatrix matrix, int degrees)
    {
        if (degrees % 360 == 0)
            return matrix;
        // Each rotation is applied to a clone of the unrotated matrix, so rotations never add up
        // and the input matrix is left as it was.
        BitMatrix tmpMatrix = matrix.clone();
        tmpMatrix.rotate(degrees);
        return tmpMatrix;
    }

    private static void scatter(ResultPoint[] dest, ResultPoint[] source, int[] order) {
        for (int i = 0; i < order.length; i += 1) {
            dest[order[i]] = source[i];
        }
    }

    // 检测模式
    public static DetectionResult detect(BinaryBitmap image, Map hints, boolean tryHarder) throws NotFoundException {

        BitMatrix matrix = image.getBlackMatrix();// 二维码位图矩阵

        for (int rotation : ROTATIONS_DEG)
        {
            BitMatrix rotatedMatrix = rotateMatrix(matrix, rotation);// 旋转矩阵
            List patterns = scanForPatterns(tryHarder, rotatedMatrix);// 扫描定位点

            if (!patterns.isEmpty())
                return new DetectionResult(rotatedMatrix, patterns, rotation);// 返回检测结果
        }

        // If no rotation finds anything, the unrotated matrix is returned with an empty list and
        // rotation 0.
        return new DetectionResult(matrix, new ArrayList(), 0);// 返回检测结果
    }

    // 扫描定位点（x为行，y为列）
    private static List scanForPatterns(boolean tryHarder, BitMatrix rotatedMatrix)
    {
        List result = new ArrayList();

        int x = 0, y = 0;// 起始坐标
        boolean foundInRow = false;// 当前行是否已找到定位点
        for (;;)
        {
            if(x < rotatedMatrix.getHeight())
            {
                ResultPoint[] points = findPatternsAt(rotatedMatrix, x, y);// 查找定位点

                // 如果查找到了定位点
                if (points[0] != null || points[3] != null)
                {
                    // A hit needs the first pattern's top-left or the second pattern's
                    // bottom-right corner; without tryHarder the loop ends after this first hit.
                    result.add(points);// 添加定位点
                    if (tryHarder)// 继续查找更多定位点
                    {
                        // 设置Y坐标
                        if (points[2] != null)
                            y = (int) points[2].getX();
                        else
                            y = (int) points[4].getX();

                        // 设置X坐标
                        if (points[2] != null)
                            x = (int) points[2].getY();
                        else
                            x = (int) points[4].getY();
                        // The next search starts at the second pattern's top-right corner, or at
                        // the first pattern's if the second is missing, using its row as x and its
                        // column as y.
                        foundInRow = true;
                        continue;
                    }
                }
                else
                {
                    // A miss after a hit restarts at column 0, five rows below the lowest bottom
                    // edge found so far; a miss with no earlier hit ends the scan.
                    if (foundInRow)// 当前行找到过定位点，则跳过已找到的区域
                    {
                        for (Iterator iterator = result.iterator(); iterator.hasNext();)
                        {
                            ResultPoint point[] = (ResultPoint[]) iterator.next();

                            if (point[1] != null)
                                x = (int) Math.max(x, point[1].getY());

                            if (point[3] != null)
                                x = Math.max(x, (int) point[3].getY());
                        }

                        x += SKIP_STEP;
                        y = 0;
                        foundInRow = false;
                        continue;
                    }
                }
            }
            break;
        }
        return result;
    }

    /**
     * Counts alternating run lengths along one row into target. It returns the start and end
     * columns of the first window matching matrix, or null if none matches. It first moves left
     * over at most 3 black pixels, so the count can begin at or near the start of a black run.
     */
    private static int[] findSegment(BitMatrix image, int startX, int topLine, int right, int matrix[], int target[])
    {
        Arrays.fill(target, 0, target.length, 0);// 重置目标数组

        // 向左回退，最多3个像素
        int l2 = 0;
        while (image.get(startX, topLine) && startX > 0)
        {
            if (l2++ >= 3)
                break;
            startX--;// 向左移动
        }

        int distToL1 = startX;// 图案起点
        int ratioArn = 0;// 当前计数下标
        int mx = matrix.length;// 比例数组长度
        boolean isWhite = false;// 当前颜色是否为白色

        for (; startX < right; startX++)// 左到右
        {
            if (image.get(startX, topLine) != isWhite)// 与当前颜色相同
                target[ratioArn]++;// 当前计数加1
            else
            {
                // Once every slot is filled and the colour changes, the window is scored; a good
                // score returns with the end column exclusive, at the first pixel of the next run.
                if (ratioArn == mx - 1)// 计数已满
                {
                    float s = scoreRatio(target, matrix);
                    if (s < MEDIAL_RATIO_THRESHOLD)
                        return new int[] { distToL1, startX };
                    // Otherwise the window slides by two runs, one black and one white, so it
                    // still starts on black. With 8 slots, counts 2..7 move to 0..5, slot 7 is
                    // cleared, and slot 6 starts the new run.
                    distToL1 += target[0] + target[1];
                    int c = ratioArn - 1;
                    System.arraycopy(target, 2, target, 0, c);
                    target[c] = 0;
                    target[ratioArn] = 0;
                    ratioArn--;
                }
                else
                {
                    ratioArn++;
                }
                target[ratioArn] = 1;
                isWhite = !isWhite;
            }
        }

        // 检测结果
        if (ratioArn == mx - 1 && scoreRatio(target, matrix) < MEDIAL_RATIO_THRESHOLD)
            return new int[] { distToL1, startX - 1 };
        else
            return null;
    }

    // 扫描线
    private static ResultPoint[] scanLine(BitMatrix image, int bottomLine, int right, int topLine, int startX, int[] ratios)
    {
        ResultPoint[] points = new ResultPoint[4];// 结果点
        int y = topLine;// 当前行

        int ratioCount[] = new int[ratios.length];// 比例数组
        int foundCount = 0;// 找到图案的起始行
        boolean exitLoop = true;// 是否未找到图案

        // Rows are probed every SKIP_STEP rows from topLine until one matches.
        while (y < bottomLine)// 遍历每一行
        {
            int result[] = findSegment(image, startX, y, right, ratios, ratioCount);
            if (result != null)// 检测结果
            {
                foundCount = y;
                // From the matching row, the search climbs one row at a time while rows still
                // match, leaving foundCount on the topmost matching row and result on that row's
                // bounds.
                while (foundCount > 0)// 向上查找图案的起始行
                {
                    int previousRow = foundCount--;
                    int[] p = findSegment(image, startX, foundCount, right, ratios, ratioCount);
                    if (p != null)
                    {
                        result = p;
                        continue;
                    }
                    foundCount = previousRow;
                    break;
                }

                // 添加结果点
                points[0] = new ResultPoint(result[0], foundCount);
                points[1] = new ResultPoint(result[1], foundCount);
                exitLoop = false;// 退出循环
                break;
            }
            y += SKIP_STEP;// 跳过步数
        }

        int r1 = foundCount + 1;// 从当前行开始
        if (!exitLoop)// 如果找到了图案
        {
            int bounds[] = new int[] { (int) points[0].getX(), (int) points[1].getX() };

            int skipStepLine = 0;// 跳过步数

            for (; r1 < bottomLine; r1++)
            {
                int result[] = findSegment(image, bounds[0], r1, right, ratios, ratioCount);

                // 查找成功，且两个点的距离小于5
                if (result != null && Math.abs(bounds[0] - result[0]) < SKIP_STEP && Math.abs(bounds[1] - result[1]) < SKIP_STEP)
                {
                    // A row is accepted only if both ends stay within 5 pixels of the last
                    // accepted row; bounds then follow the shape, so slow drift is allowed.
                    bounds = result;
                    skipStepLine = 0;
                }
                else
                {
                    // Up to 26 non-matching rows in a row are allowed before the search stops.
                    if (skipStepLine > 25)// 跳过的步数
                        break;
                    skipStepLine++;// 跳过的步数
                }
            }

            // Backs off the trailing misses and the row that stopped the loop, leaving r1 on the
            // last accepted row. For example, stopping at row 140 after 26 misses gives r1 = 140 -
            // 27 = 113.
            r1 -= skipStepLine + 1;// 图案的结束行
            points[2] = new ResultPoint(bounds[0], r1);// 添加结果点
            points[3] = new ResultPoint(bounds[1], r1);// 添加结果点
        }

        // Fewer than 10 rows between top and bottom discards the whole result. When nothing was
        // found, r1 is foundCount + 1, so all four points stay null.
        if (r1 - foundCount < 10)// 如果图案高度小于10行，则清空
            Arrays.fill(points, null);

        return points;
    }

    // 定位点检测
    private static ResultPoint[] findPatternsAt(BitMatrix image, int startRow, int startColumn)
    {
        int bottomLine = image.getHeight();// 行数
        int right = image.getWidth();// 列数
        ResultPoint[] points = new ResultPoint[8];// 结果点
        ResultPoint[] result = scanLine(image, bottomLine, right, startRow, startColumn, TOP_RATIOS);// 扫描行
        scatter(points, result, TOP_ORDER);// 扫描线
        if (points[4] != null)// 如果定位点不为空
        {
            // The second scan starts from the first pattern's top-right corner, or from the
            // caller's position if the first pattern was not found.
            startColumn = (int) points[4].getX();// 获取定位点列坐标
            startRow = (int) points[4].getY();// 获取定位点行坐标
        }
        result = scanLine(image, bottomLine, right, startRow, startColumn, BOTTOM_RATIOS);// 扫描行
        scatter(points, result, BOTTOM_ORDER);// 扫描线
        return points;// 返回结果点
    }

    // 评分比例
    private static float scoreRatio(int counts[], int ratios[])
    {
        // Scores 0 for a perfect match and higher for worse ones; infinity means rejected.
        int totalCount = 0;
        int patternLength = counts.length;// 模式长度

        int totalMatrixLength = 0;// 比例总和
        for (int i = 0; i < patternLength; i++)// 遍历模式长度
        {
            totalCount += counts[i];// 累加数量
            totalMatrixLength += ratios[i];// 累加比例
        }

        // Fewer pixels than the ratio sum, so under one pixel per unit, is rejected outright.
        if (totalCount < totalMatrixLength)// 比例总和大于数量，则无效
            return (1.0F / 0.0F);

        float unitBarWidth = (float) totalCount / (float) totalMatrixLength;// 单位条宽度
        float totalVariance = 0.0F;// 总方差

        // Each run may differ from its expected width by at most 0.8 of a unit. For example,
        // top-ratio counts 17,2,2,2,2,2,2,5 total 34, so one unit is 2 pixels. The two differences
        // of 1 are under 1.6, giving a score of 2/34 ≈ 0.06.
        float maxIndividualVariance = unitBarWidth * RATIO_MARGIN;// 最大方差
        for (int x = 0; x < patternLength; x++)// 遍历每个比例
        {
            int count = counts[x];// 当前数量
            float scaledCount = (float) ratios[x] * unitBarWidth;// 比例
            float variance = count <= scaledCount ? scaledCount - (float) count : (float) count - scaledCount;// 方差
            if (variance > maxIndividualVariance) // 方差大于最大方差，则无效
                return 1.0F / 0.0F;// 无效
            totalVariance += variance;// 累加总方差
        }

        return totalVariance / (float) totalCount;// 返回总方差
    }
}
