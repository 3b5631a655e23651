/*
 * Finds the four corners of a black region in a binary image. detect grows a rectangle outward
 * from a small start window until none of its four edges touches a set pixel. It then sweeps
 * diagonal lines in from each corner of that rectangle to find the nearest set pixel, and shifts
 * each hit by one pixel. detect works on local copies of the window bounds, so the fields never
 * change. A side that reaches the image edge, or a corner with no hit, ends in NotFoundException.
 */
package app.geometry;

import com.google.zxing.NotFoundException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.ResultPoint;

public final class FinderCornerLocator {
    private final BitMatrix bitMatrix;
    private final int bottom;
    private final int height;
    private final int left;
    private final int right;
    private final int top;
    private final int width;

    public FinderCornerLocator(BitMatrix image) throws NotFoundException {
        // The default start window is 10 pixels wide, centred on the image.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public FinderCornerLocator(BitMatrix image, int initSize, int centerX, int centerY) throws NotFoundException {
        this.bitMatrix = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Integer division: an initSize of 10 at centre (100, 80) gives left 95, right 105, top
        // 75, bottom 85; an odd size of 9 gives a half of 4.
        int halfSize = initSize / 2;
        this.left = centerX - halfSize;
        this.right = centerX + halfSize;
        this.top = centerY - halfSize;
        this.bottom = centerY + halfSize;
        // The window must lie fully inside the image, with bottom at most height-1 and right at
        // most width-1.
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    // 将找到的四个边缘点各向内收一个像素
    private ResultPoint[] computeCornerPoints(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        float brX = bottomRight.getX();
        float brY = bottomRight.getY();
        float blX = bottomLeft.getX();
        float blY = bottomLeft.getY();
        float trX = topRight.getX();
        float trY = topRight.getY();
        float tlX = topLeft.getX();
        float tlY = topLeft.getY();
        // Returns the points in the order top-left, bottom-left, top-right, bottom-right. The
        // bottom-right hit picks the set of ±1 offsets: with width 200, a brX of 99.0 takes the
        // first branch.
        if (brX < this.width / 2.0F) {
            return new ResultPoint[]{new ResultPoint(tlX - 1.0F, tlY + 1.0F), new ResultPoint(blX + 1.0F, blY + 1.0F), new ResultPoint(trX - 1.0F, trY - 1.0F), new ResultPoint(brX + 1.0F, brY - 1.0F)};
        } else {
            return new ResultPoint[]{new ResultPoint(tlX + 1.0F, tlY + 1.0F), new ResultPoint(blX + 1.0F, blY - 1.0F), new ResultPoint(trX - 1.0F, trY + 1.0F), new ResultPoint(brX - 1.0F, brY - 1.0F)};
        }
    }

    /**
     * Returns true at the first set pixel between start and end, both inclusive; horizontal scans
     * x along row fixed, otherwise y along column fixed.
     */
    private boolean hasBlackAlong(int start, int end, int fixed, boolean horizontal) {
        int position;
        if (horizontal) {
            for(position = start; position <= end; ++position) {
                if (this.bitMatrix.get(position, fixed)) {
                    return true;
                }
            }
        } else {
            for(position = start; position <= end; ++position) {
                if (this.bitMatrix.get(fixed, position)) {
                    return true;
                }
            }
        }

        return false;
    }

    private ResultPoint findBlackPointOnSegment(float fromX, float fromY, float toX, float toY) {
        // Samples steps points from the start toward the end, leaving out the end itself; steps is
        // the rounded length. From (10, 20) to (11, 21) the length 1.414 rounds to 1, so only (10,
        // 20) is tested.
        int steps = GeometryUtils.roundToInt(GeometryUtils.floatDistance(fromX, fromY, toX, toY));
        float stepX = (toX - fromX) / steps;
        float stepY = (toY - fromY) / steps;

        for(int i = 0; i < steps; ++i) {
            float step = i;
            // Rounding makes each sample the nearest pixel on the line; the first set pixel wins,
            // and null means none was found.
            int x = GeometryUtils.roundToInt(step * stepX + fromX);
            int y = GeometryUtils.roundToInt(step * stepY + fromY);
            if (this.bitMatrix.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }

        return null;
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean sizeExceeded = false;
        boolean foundOnRight = false;
        boolean foundOnBottom = false;
        boolean foundOnLeft = false;
        boolean foundOnTop = false;
        boolean foundOnBorder = true;

        // 依次向右、下、左、上扩展矩形，直到四条边都不再碰到黑点
        while (foundOnBorder) {
            foundOnBorder = false;

            boolean rightHasBlack = true;
            // A side keeps moving out while its edge line holds a set pixel, and also until it
            // first meets one. Once it has met one, it stops on the first blank line after it.
            // Each scan uses the current other bounds.
            while ((rightHasBlack || !foundOnRight) && right < this.width) {
                rightHasBlack = this.hasBlackAlong(top, bottom, right, false);
                if (rightHasBlack) {
                    ++right;
                    foundOnRight = true;
                    foundOnBorder = true;
                } else if (!foundOnRight) {
                    ++right;
                }
            }

            // A side that reaches the image edge skips the rest and the search ends as not found.
            if (right < this.width) {
                boolean bottomHasBlack = true;
                while ((bottomHasBlack || !foundOnBottom) && bottom < this.height) {
                    bottomHasBlack = this.hasBlackAlong(left, right, bottom, true);
                    if (bottomHasBlack) {
                        ++bottom;
                        foundOnBottom = true;
                        foundOnBorder = true;
                    } else if (!foundOnBottom) {
                        ++bottom;
                    }
                }

                if (bottom < this.height) {
                    boolean leftHasBlack = true;
                    while ((leftHasBlack || !foundOnLeft) && left >= 0) {
                        leftHasBlack = this.hasBlackAlong(top, bottom, left, false);
                        if (leftHasBlack) {
                            --left;
                            foundOnLeft = true;
                            foundOnBorder = true;
                        } else if (!foundOnLeft) {
                            --left;
                        }
                    }

                    if (left >= 0) {
                        boolean topHasBlack = true;
                        while ((topHasBlack || !foundOnTop) && top >= 0) {
                            topHasBlack = this.hasBlackAlong(left, right, top, true);
                            if (topHasBlack) {
                                --top;
                                foundOnBorder = true;
                                foundOnTop = true;
                            } else if (!foundOnTop) {
                                --top;
                            }
                        }

                        // All four sides stayed inside the image; the loop runs again only if some
                        // side moved, since a wider box can put set pixels on edges already
                        // checked.
                        if (top >= 0) {
                            continue;
                        }
                    }
                }
            }

            sizeExceeded = true;
            break;
        }

        if (sizeExceeded) {
            throw NotFoundException.getNotFoundInstance();
        }

        int maxSize = right - left;

        ResultPoint bottomLeft = null;
        // Pass i tests the diagonal that cuts i pixels off the bottom-left corner, from the left
        // edge to the bottom edge, so the first hit is the set pixel nearest that corner; maxSize
        // caps i at the box width.
        for (int i = 1; bottomLeft == null && i < maxSize; i++) {
            bottomLeft = this.findBlackPointOnSegment(left, bottom - i, left + i, bottom);
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topLeft = null;
        // The other three corners use the same sweep, mirrored toward their own corner.
        for (int i = 1; topLeft == null && i < maxSize; i++) {
            topLeft = this.findBlackPointOnSegment(left, top + i, left + i, top);
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topRight = null;
        for (int i = 1; topRight == null && i < maxSize; i++) {
            topRight = this.findBlackPointOnSegment(right, top + i, right - i, top);
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint bottomRight = null;
        for (int i = 1; bottomRight == null && i < maxSize; i++) {
            bottomRight = this.findBlackPointOnSegment(right, bottom - i, right - i, bottom);
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        return this.computeCornerPoints(bottomRight, bottomLeft, topRight, topLeft);
    }

}
