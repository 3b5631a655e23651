/*
 * Lays out a multi-line string into rows that fit a box and draws them on a Canvas. The
 * constructor splits the text into lines and can space letters by inserting scaled no-break
 * spaces. It can also wrap each line with StaticLayout, and it shrinks the paint's text size by 5%
 * per pass until the block fits or the minimum size is reached. It then turns any remaining
 * overflow into block-wide scale factors, aligns each row horizontally, and works out a vertical
 * offset, storing the results in final fields and the row list. draw replays those rows using only
 * state the constructor produced.
 */
package app.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;

import com.syrovia.common.StringUtils;

import java.util.ArrayList;

public class TextLayoutBlock {
    /**
     * One laid-out row. text is null or empty for blank rows, and direction is null for rows built
     * from empty lines. width is measured at the accepted size, and advance is the vertical step
     * to the next row. scaled, scaleFactor and offsetX are filled in by align and read by draw.
     */
    class TextSegment {
        CharSequence text;
        TextDirectionHeuristic direction;
        float width;
        float advance;

        boolean scaled;
        float scaleFactor;
        float offsetX;

        TextSegment(CharSequence text, TextDirectionHeuristic direction) {
            this.direction = direction;
            this.text = text;
        }

        /**
         * A blank placeholder row that only contributes height.
         */
        TextSegment(float advance) {
            this.advance = advance;
        }

        /**
         * Positions the row within maxWidth, in the block's unscaled units. Modes 0 to 2 squeeze
         * only rows that are too wide; for example, width 120 in 100 gives scaleFactor 0.833.
         * Otherwise mode 1 shifts the row by half the slack (width 60 gives offsetX 20) and mode 2
         * shifts it by all of it (40). Mode 3 scales in both directions, so width 80 gives 1.25.
         * Any other mode leaves the row unshifted and unscaled. Rows of near-zero width return
         * early, which also avoids dividing by zero.
         */
        void align(float maxWidth, int align) {
            offsetX = 0;
            scaled = false;

            if (width < 0.001f) {
                return;
            }

            switch (align) {
                case 0: // 居左，只有超宽的时候才进行靠左缩放(主要避免出界)
                    if (width >= maxWidth + 0.001f) {
                        scaleFactor = maxWidth / width;
                        scaled = true;
                    }
                    break;

                case 1: // 居中，超宽的时候靠左缩放(主要避免出界)，否则居中显示
                    if (width >= maxWidth + 0.001f) {
                        scaleFactor = maxWidth / width;
                        scaled = true;
                    } else {
                        offsetX = (maxWidth - width) / 2;
                    }
                    break;

                case 2: // 居右，超宽的时候靠左缩放(主要避免出界)，否则居右显示
                    if (width >= maxWidth + 0.001f) {
                        scaleFactor = maxWidth / width;
                        scaled = true;
                    } else {
                        offsetX = maxWidth - width;
                    }
                    break;

                case 3: // 拉伸以适应宽度(靠左对齐)
                    if (Math.abs(width - maxWidth) >= 0.001f) {
                        scaleFactor = maxWidth / width;
                        scaled = true;
                    }
                    break;
            }
        }

        boolean isBlank() {
            return TextUtils.isEmpty(text);
        }
    }

    /**
     * Rows in drawing order, rebuilt on every trial size; after construction they hold the rows of
     * the accepted size.
     */
    final ArrayList<TextSegment> segments = new ArrayList<TextSegment>();

    /**
     * maxWidth here is the widest measured row, not the requested box, and totalHeight is the
     * stacked row heights plus line spacing, both in unscaled units.
     */
    public final float textSize;
    public final float maxWidth;
    public final float totalHeight;
    /**
     * Both are at most 1 and shrink the whole block on draw when it still overflows the box at the
     * accepted size.
     */
    public final float scaleX;
    public final float scaleY;

    public final float topOffset;
    public final float baseline;

    /**
     * A size argument below 0.001, infinite or NaN disables its feature. Without a minTextSize
     * there is no shrinking. Without a maxWidth the width is unbounded and horizontal alignment is
     * skipped. Without a maxHeight both shrinking and vertical alignment are off. shrinkToFit
     * turns on wrapping at maxWidth.
     */
    public TextLayoutBlock(Paint paint, String text, float minTextSize, float letterSpacing, float lineSpacing,
            boolean shrinkToFit, int horizontalAlign, int verticalAlign, float maxWidth, float maxHeight) {
        // A plain Paint is copied, so only a TextPaint argument is affected by the size changes
        // made below.
        TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);

        boolean yShrink = minTextSize >= 0.001f && minTextSize <= Float.MAX_VALUE;
        boolean xEnd = maxWidth >= 0.001f && maxWidth <= Float.MAX_VALUE;
        maxWidth = xEnd ? maxWidth : Float.MAX_VALUE;
        // StaticLayout takes an int width, so the bound is rounded up.
        int lineMaxWidth = xEnd ? (int) Math.ceil(maxWidth) : Integer.MAX_VALUE;
        boolean lineFeed = maxHeight >= 0.001f && maxHeight <= Float.MAX_VALUE;
        maxHeight = lineFeed ? maxHeight : Float.MAX_VALUE;
        boolean letterSpace = letterSpacing >= 0.001f && letterSpacing <= Float.MAX_VALUE;
        letterSpacing = letterSpace ? letterSpacing : 0.0f;
        boolean lineSpace = lineSpacing >= 0.001f && lineSpacing <= Float.MAX_VALUE;
        lineSpacing = lineSpace ? lineSpacing : 0.0f;

        String[] lines = splitLines(text);
        TextDirectionHeuristic[] directions = new TextDirectionHeuristic[lines.length];
        // Each non-empty line gets one direction, taken from its first strong character and
        // defaulting to LTR.
        for (int i = lines.length - 1; i >= 0; i--) {
            text = lines[i];
            if (TextUtils.isEmpty(text)) {
                continue;
            }

            directions[i] = TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length()) ?
                    TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        }

        // 在适合范围内逐步尝试找到最大字号
        float textSize = textPaint.getTextSize();
        // A caller's TextPaint is shrunk below; its own size is put back at the end
        final float paintTextSize = textSize;
        float maxLineWidth = 0f;
        float totalHeight = 0f;
        float spaceWidth = 0f;
        Paint.FontMetrics metrics = null;
        // Each pass lays out at the current paint size, then either accepts it or shrinks the size
        // and repeats; segments must be empty when a pass starts.
        while (true) {
            metrics = textPaint.getFontMetrics();
            float lineHeight = lineHeight(textPaint);
            // Letter-spacing gaps are no-break spaces, so this width turns spacing into a
            // ScaleXSpan factor: spacing 4 with a gap width of 8 gives 0.5. It changes with the
            // text size, so it is recomputed on every pass.
            spaceWidth = textPaint.measureText(new char[] {'\u00A0'}, 0, 1);

            CharSequence[] fullLines;
            if (!letterSpace) {
                fullLines = lines;
            } else {
                fullLines = spaceOutAll(lines, letterSpacing / spaceWidth);
            }

            // Without wrapping, each source line is one row however wide it is; excess width is
            // handled only by shrinking or by scaleX.
            if (!shrinkToFit) {
                for (int i = 0; i < fullLines.length; i++) {
                    segments.add(new TextSegment(fullLines[i], directions[i]));
                }
            } else {
                // Loop through the lines
                for (int i = 0; i < fullLines.length; i++) {
                    CharSequence line = fullLines[i];
                    if (TextUtils.isEmpty(line)) {
                        // 空行占一行的高度
                        segments.add(new TextSegment(lineHeight));
                        continue;
                    }

                    final int lineLen = line.length();

                    int st = 0;
                    while (st < lineLen) {
                        // 对剩余文字重新排版
                        StaticLayout l = buildLayoutRange(line, st, lineLen, textPaint, lineMaxWidth, directions[i]);
                        int lc = l.getLineCount();
                        if (lc <= 0) {
                            // 没有排出任何行时按一行高度占位
                            segments.add(new TextSegment(lineHeight));
                            break;
                        }
                        for (int j = 0; j < lc; j++) {
                            int lineStart = l.getLineStart(j);
                            int nextStart = l.getLineEnd(j);

                            // The visible end excludes trailing whitespace that StaticLayout lets
                            // hang past the width.
                            int lineEnd = l.getLineVisibleEnd(j);
                            if (lineEnd >= nextStart || !xEnd) {
                                // 行尾没有不可见字符, 或者宽度不受限: 整行保留
                                segments.add(new TextSegment(line.subSequence(lineStart, nextStart), directions[i]));
                            } else {
                                // 尽量把行尾的不可见字符也放进本行, 直到超出宽度
                                float cw = Layout.getDesiredWidth(line, lineStart, lineEnd, textPaint);
                                // Takes trailing characters one at a time while the running width
                                // stays within maxWidth. For example, with a visible part 90 wide,
                                // two spaces of 6 each and a maxWidth of 100, the first space fits
                                // at 96 and the second would reach 102.
                                while (lineEnd < nextStart) {
                                    cw += Layout.getDesiredWidth(line, lineEnd, lineEnd + 1, textPaint);
                                    if (cw > maxWidth) {
                                        break;
                                    }
                                    lineEnd++;
                                }
                                if (lineEnd < nextStart) {
                                    // 放不下的部分从此处重新排版
                                    segments.add(new TextSegment(line.subSequence(lineStart, lineEnd), directions[i]));
                                    st = lineEnd;
                                    // The remaining layout lines are abandoned, because a new
                                    // layout starting at lineEnd replaces them.
                                    break;
                                } else {
                                    segments.add(new TextSegment(line.subSequence(lineStart, lineEnd), directions[i]));
                                }
                            }
                            st = nextStart;
                        }
                    } // 结束当前行的遍历
                } // 结束逐行遍历
            } // 结束是否自动换行的划分

            // Every row starts with the bare line height as its advance; blank rows need no width.
            for (TextSegment ts : segments) {
                ts.advance = lineHeight;
                if (ts.isBlank()) {
                    continue;
                }

                // Only letter-spaced rows are not Strings here. A gap character at either end is
                // cut so it adds no width, and a result of one character or less becomes a plain
                // String, which draw renders with drawText.
                if (!(ts.text instanceof String)) {
                    int tl = ts.text.length();

                    // 去除首尾的间距字符
                    if (ts.text.charAt(0) == 0x00a0) {
                        if (tl >= 2 && ts.text.charAt(tl - 1) == 0x00a0) {
                            ts.text = ts.text.subSequence(1, tl - 1);
                        } else {
                            ts.text = ts.text.subSequence(1, tl);
                        }
                    } else if (ts.text.charAt(tl - 1) == 0x00a0) {
                        ts.text = ts.text.subSequence(0, tl - 1);
                    }
                    if (ts.text.length() <= 1) {
                        ts.text = ts.text.toString();
                    }
                }

                ts.width = Layout.getDesiredWidth(ts.text, textPaint);
            }

            // Get the largest line width
            maxLineWidth = 0.0f;
            for (TextSegment ts : segments) {
                if (maxLineWidth < ts.width) {
                    maxLineWidth = ts.width;
                }
            }

            // For example, 3 rows of height 20 with spacing 5 give 60 + 10 = 70. The last row's
            // advance gets no spacing.
            totalHeight = lineHeight * segments.size();
            if (lineSpace && segments.size() > 1) {
                totalHeight += lineSpacing * (segments.size() - 1);
                for (int i = segments.size() - 2; i >= 0; i--) {
                    segments.get(i).advance += lineSpacing;
                }
            }
            // Accepts this size when shrinking is off, the height is unbounded, the minimum has
            // been reached, or the block fits within 0.001. With wrapping, rows already respect
            // the width, so only the height is tested; without wrapping, overwide lines are caught
            // here as well.
            if (!yShrink || !lineFeed || textPaint.getTextSize() - 0.001f <= minTextSize || (
                    shrinkToFit ? totalHeight - 0.001f <= maxHeight // 自动换行时只需检查高度
                    : (maxLineWidth - 0.001f <= maxWidth) && (totalHeight - 0.001f <= maxHeight) // 单行超宽仅在此处体现
                    )
                ) {
                break;
            }

            // 缩小字号后重新排版, 但不小于最小字号
            textSize = Math.max((textSize > textPaint.getTextSize() ? textPaint.getTextSize() : textSize) * 0.95f, minTextSize);
            textPaint.setTextSize(textSize);

            // The accepted pass exits before this point, so its rows survive.
            segments.clear();
        }

        this.textSize = textPaint.getTextSize();
        this.maxWidth = maxLineWidth;
        this.totalHeight = totalHeight;

        // 计算缩放因子
        float scaleX, scaleY;
        // Overflow left at the accepted size becomes a uniform scale, and the box is widened to
        // the content so alignment works in unscaled units. For example, a 100-wide box with a
        // 125-wide row gives scaleX 0.8 and an alignment width of 125.
        if (!xEnd) {
            scaleX = 1.0f;
            maxWidth = maxLineWidth;
        } else if (maxLineWidth > maxWidth) {
            scaleX = maxWidth / maxLineWidth;
            maxWidth = maxLineWidth;
        } else {
            scaleX = 1.0f;
        }
        if (!lineFeed) {
            scaleY = 1.0f;
            maxHeight = totalHeight;
        } else if (totalHeight > maxHeight) {
            scaleY = maxHeight / totalHeight;
            maxHeight = totalHeight;
        } else {
            scaleY = 1.0f;
        }

        if (xEnd) {
            switch (horizontalAlign) {
                case 0:
                case 1:
                case 2:
                    for (TextSegment ts : segments ) {
                        ts.align(maxWidth, horizontalAlign);
                    }
                    break;

                case 3: // 拉伸以适应宽度(两端对齐)
                    for (TextSegment ts : segments ) {
                        // Determine how many characters the extra space is spread over
                        int count = StringUtils.codePointLength(ts.text);

                        if (count <= 1) {
                            // Center only
                            ts.align(maxWidth, 1);
                        } else {
                            float propWidth = ts.width;
                            float neededSpace = maxWidth - propWidth;
                            // A letter-spaced row alternates characters and gaps, so 5 letters and
                            // 4 gaps count 9, and 9 / 2 gives 4 gaps; plain text of 5 code points
                            // also gives 4. For example, 20 units of slack over 4 gaps gives a
                            // space of 5.
                            float space = neededSpace / (ts.text instanceof SpannableString ? count / 2 : (count - 1));

                            // 逐步减小间距, 直到不超出宽度
                            while (space > 0) {
                                // spaceOutChars drops the gaps already in the row before inserting
                                // new ones, so repeated attempts don't pile up. Each failed
                                // attempt lowers space by 0.5.
                                ts.text = spaceOutChars(ts.text, (letterSpacing + space) / spaceWidth);
                                ts.width = Layout.getDesiredWidth(ts.text, textPaint);

                                if (ts.width <= maxWidth) {
                                    break;
                                }

                                space -= 0.5;
                            }

                            // Mode 3 then scales away whatever is left: rounding slack, or
                            // overflow when space ran down to zero or the row was already too wide
                            // and the loop never ran.
                            ts.align(maxWidth, 3);
                        }
                    }
                    break;
            }
        }

        float topOffset = 0;
        // There is slack only when the height is bounded and the block fits, because overflow set
        // maxHeight to totalHeight. Unknown modes behave like top alignment.
        if (lineFeed && maxHeight > totalHeight) {
            switch (verticalAlign) {
                default:
                case 0: // 顶部对齐
                    break;
                case 1: // 垂直居中
                    topOffset = (maxHeight - totalHeight) / 2;
                    break;
                case 2: // 底部对齐
                    topOffset = (maxHeight - totalHeight);
                    break;
                case 3: // 拉伸以适应高度
                    if (segments.size() > 1) {
                        // For example, 30 units of slack over 4 rows adds 10 to each of the first
                        // three advances.
                        float extra = (maxHeight - totalHeight) / (segments.size() - 1);
                        for (int i = segments.size() - 2; i >= 0; i--) {
                            segments.get(i).advance += extra;
                        }
                    } else {
                        topOffset = (maxHeight - totalHeight) / 2;
                    }
                    break;
            }
        }

        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.topOffset = topOffset;
        // metrics comes from the accepted pass, so this baseline matches textSize; ascent is
        // negative, which makes the baseline positive.
        this.baseline = -metrics.ascent;
        // Restores the caller's TextPaint to the size it had on entry.
        textPaint.setTextSize(paintTextSize);
    }

    /**
     * Lays out text from start to end with high-quality line breaking, no extra padding and a
     * fixed direction.
     */
    public static StaticLayout buildLayoutRange(
            CharSequence text, int start, int end,
            TextPaint paint, int layoutWidth,
            TextDirectionHeuristic textDir) {
        return StaticLayout.Builder.obtain(text, start, end, paint, layoutWidth)
                .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                .setIncludePad(false)
                .setTextDirection(textDir)
                .build();
    }

    public static StaticLayout buildLayout(
            CharSequence text, TextPaint paint, int layoutWidth, TextDirectionHeuristic textDir) {
        return buildLayoutRange(text, 0, text.length(), paint, layoutWidth, textDir);
    }

    /**
     * Uses no leading: ascent -18.5 and descent 4.9 give a line height of 23.4.
     */
    public static float lineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Null or empty input gives a single null entry, which becomes one blank row.
     */
    public static String[] splitLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[] { null };
        }

        // 把\r\r\n、\r\n、\r都处理成\n, \r\r\n也视为一次换行
        text = text
                .replace("\r\r\n", "\n")
                .replace("\r\n", "\n")
                .replace("\r", "\n");

        // 保留末尾的换行
        boolean endFeed = text.endsWith("\n");
        // The appended space gives the text after the final newline a visible token, which is
        // turned back into an empty last line below.
        text = endFeed ? text + " " : text;
        // 保留多个换行
        String[] split = StringUtils.splitByAny(text, "\n");
        if (split == null) {
            return new String[] { null };
        }
        if (endFeed && split.length > 0 && split[split.length - 1].equals(" ")) {
            split[split.length - 1] = "";
        }
        return split;
    }

    /**
     * True when there are no rows or every row's text is null or empty.
     */
    public boolean isBlank() {
        boolean ret = true;
        for (TextSegment ts : segments) {
            if (!ts.isBlank()) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * The block is scaled by scaleX and scaleY about the origin, so left and top are divided by
     * those factors to land where the caller asked. The given paint gets anti-aliasing, fill style
     * and the stored textSize set on it.
     */
    public void draw(Canvas canvas, Paint paint, float left, float top) {
        if (isBlank()) {
            return;
        }

        int state = canvas.save();
        try {
            TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            textPaint.setStyle(Paint.Style.FILL);

            canvas.scale(scaleX, scaleY, 0, 0);

            top = top / scaleY + topOffset;
            for (TextSegment ts : segments) {
                if (!ts.isBlank()) {
                    if (ts.text instanceof String) {
                        if (!ts.scaled) {
                            canvas.drawText(ts.text.toString(), left / scaleX + ts.offsetX, top + baseline, textPaint);
                        } else {
                            // The row squeeze is a second scale about the origin, so x is divided
                            // by it as well and the scale is undone right after; offsetX is 0
                            // whenever scaled is set.
                            canvas.scale(ts.scaleFactor, 1, 0, 0);
                            canvas.drawText(ts.text.toString(), (left + ts.offsetX) / (scaleX * ts.scaleFactor), top + baseline, textPaint);
                            canvas.scale(1/ts.scaleFactor, 1, 0, 0);
                        }
                    } else {
                        float x = left / scaleX + ts.offsetX;

                        // Translating first makes the row squeeze act from the row's own left
                        // edge.
                        canvas.translate(x, top);
                        // scaleX never exceeds 1, so the layout is at least as wide as the row and
                        // does not wrap it again.
                        int maxWidth = (int) Math.ceil(ts.width / scaleX);
                        if (!ts.scaled) {
                            StaticLayout layout = buildLayout(ts.text, textPaint, maxWidth, ts.direction);
                            layout.draw(canvas);
                        } else {
                            canvas.scale(ts.scaleFactor, 1, 0, 0);
                            StaticLayout layout = buildLayout(ts.text, textPaint, maxWidth, ts.direction);
                            layout.draw(canvas);
                            canvas.scale(1/ts.scaleFactor, 1, 0, 0);
                        }

                        canvas.translate(-x, -top);
                    }
                }

                // Blank rows still advance, which keeps empty lines in place.
                top += ts.advance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a caught failure, returning the canvas to its saved state.
            canvas.restoreToCount(state);
        }
    }

    /**
     * Puts one no-break space between consecutive code points, each carrying a ScaleXSpan of
     * spacing. No-break spaces already in s are dropped rather than doubled, and null or
     * single-char input is returned unchanged. For example, ab with spacing 0.5 becomes a, a gap
     * drawn half-wide, then b.
     */
    CharSequence spaceOutChars(CharSequence s, float spacing) {
        if (s != null && s.length() > 1) {
            // 在字符之间插入不换行空格, 再用ScaleXSpan调整其宽度作为字间距
            final int len = s.length();

            StringBuffer buf = new StringBuffer(len * 2);
            for (int i = 0; i < len; i++) {
                if (s.charAt(i) != 0xa0) {
                    if (buf.length() > 0) {
                        buf.append((char) 0xa0);
                    }

                    buf.append(s.charAt(i));

                    // 代理对的第二个字符一并追加
                    if (Character.charCount(StringUtils.codePointAtOrZero(s, i)) > 1) {
                        buf.append(s.charAt(++i));
                    }
                }
            }

            SpannableString ret = new SpannableString(buf);
            s = ret;
            for (int i = 0, l = buf.length(); i < l; i++) {
                if (buf.charAt(i) != 0xa0) {
                    continue;
                }

                ret.setSpan(new ScaleXSpan(spacing), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return s;
    }

    /**
     * Applies spaceOutChars to each line into a new array; null entries stay null.
     */
    CharSequence[] spaceOutAll(CharSequence[] line, float spacing) {
        CharSequence[] ret = new CharSequence[line.length];
        for (int i = 0, l = ret.length; i < l; i++) {
            ret[i] = spaceOutChars(line[i], spacing);
        }

        return ret;
    }

}
