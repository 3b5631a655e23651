/*
 * Lays out a plain string as a block of lines that fits a target box, then draws it on an Android
 * Canvas. The constructor splits the text into paragraphs and breaks them into Line objects by
 * word, by character or not at all. It measures the lines and, while the block is too tall and a
 * minimum size allows it, shrinks the font in 5% steps. It then fixes block scales, per-line
 * offsets and scales, and vertical gaps. Letter spacing comes from no-break spaces inserted
 * between characters, each widened by a ScaleXSpan, and drawAt replays the stored lines at the
 * stored text size.
 */
package text.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;

import java.util.ArrayList;

/**
 * 带自动换行、字号自动缩小和对齐功能的文本布局对象。
 * <p>
 * <p>通过 {@link #draw(Canvas, Paint)} 或 {@link #drawAt(Canvas, Paint, float, float)} 进行绘制。
 */

public class WrappedText {
    public final float textSize;

    public final float contentWidth;
    public final float contentHeight;
    public final float scaleX;
    public final float scaleY;
    final ArrayList<Line> lines = new ArrayList<>();
    public final float offsetY;
    public final float baseline;

    public WrappedText(Paint textPaint, String text,
                       float minTextSize,
                       float letterSpacing, float lineSpacing,
                       FontControl.AutoReturnMode autoReturnMode,
                       BaseControl.HorizontalAlignment alignH, BaseControl.VerticalAlignment alignV,
                       float maxContentWidth, float maxContentHeight) {
        // A TextPaint passed in is used directly, not copied, so the size changes below act on the
        // caller's object until the end of the constructor sets the size back.
        TextPaint layoutPaint = textPaint instanceof TextPaint ? (TextPaint) textPaint : new TextPaint(textPaint);
        if (autoReturnMode == null) {
            autoReturnMode = FontControl.AutoReturnMode.None;
        }
        if (alignH == null) {
            alignH = BaseControl.HorizontalAlignment.Left;
        }
        if (alignV == null) {
            alignV = BaseControl.VerticalAlignment.Top;
        }

        // 最小字号
        boolean hasMinTextSize = minTextSize >= 0.001f && minTextSize <= Float.MAX_VALUE;
        // 最大宽度
        boolean hasWidth = maxContentWidth >= 0.001f && maxContentWidth <= Float.MAX_VALUE;
        // 最大宽度
        float maxW = hasWidth ? maxContentWidth : Float.MAX_VALUE;
        // 布局宽度（整数）
        int maxLayoutW = hasWidth ? (int) Math.ceil(maxContentWidth) : Integer.MAX_VALUE;
        // 最大高度
        boolean hasHeight = maxContentHeight >= 0.001f && maxContentHeight <= Float.MAX_VALUE;
        // 最大高度
        float maxH = hasHeight ? maxContentHeight : Float.MAX_VALUE;
        // 是否设置了字符间距
        boolean hasLetterSpacing = letterSpacing >= 0.001f && letterSpacing <= Float.MAX_VALUE;
        // 字符间距
        float letterSpace = hasLetterSpacing ? letterSpacing : 0;
        // 是否设置了行间距
        boolean hasLineSpacing = lineSpacing >= 0.001f && lineSpacing <= Float.MAX_VALUE;
        // 行间距
        float lineSpace = hasLineSpacing ? lineSpacing : 0;

        // 将原始文本按行拆分
        String[] paragraphs = splitLines(text);

        // 计算每行的显示方向（字符顺序还是逆序）
        TextDirectionHeuristic[] paragraphDirs = new TextDirectionHeuristic[paragraphs.length];
        // Each non-empty paragraph gets RTL or LTR from its first strong directional character,
        // defaulting to LTR; empty or null paragraphs keep a null direction.
        for (int i = paragraphs.length - 1; i >= 0; --i) {
            final CharSequence paragraph = paragraphs[i];
            if (TextUtils.isEmpty(paragraph))
                continue;

            //noinspection ConstantConditions
            paragraphDirs[i] = (TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(paragraph, 0, paragraph.length())
                    ? TextDirectionHeuristics.RTL
                    : TextDirectionHeuristics.LTR);
        }

        // Working size, shadowing the field; it only decreases from one pass to the next.
        float textSize = layoutPaint.getTextSize();
        // 调用者的 TextPaint 在下面被缩小字号，返回前恢复其原字号
        final float paintTextSize = textSize;
        // Each pass of this loop is one complete layout at the paint's current size, and the
        // return at the end of the labelled block is its only exit.
        for (; ; ) {
            latterLoop:
            {
                // Read on every pass, so the baseline stored at the end comes from the final size.
                Paint.FontMetrics fontMetrics = layoutPaint.getFontMetrics();
                // 单行的高度
                float rowHeight = lineHeight(layoutPaint);

                // Width of one no-break space; a spacing in pixels divided by it gives the
                // ScaleXSpan factor that widens a spacer to that many pixels, e.g. spacing 6 with
                // a 3-pixel space gives factor 2.
                float charWidth = layoutPaint.measureText(new char[]{'\u00A0'}, 0, 1);
                // In Char mode spacing is applied to each line after breaking instead, because
                // breakText below measures the raw paragraph.
                CharSequence[] contents = (hasLetterSpacing && autoReturnMode != FontControl.AutoReturnMode.Char)
                        ? justifyAll(paragraphs, letterSpace / charWidth)
                        : paragraphs;

                // Stretch-to-fit on either axis keeps one Line per paragraph; an empty paragraph
                // becomes a Line with empty or null text that draws nothing but still takes one
                // row.
                if (alignH.equals(BaseControl.HorizontalAlignment.LaShen) || alignV.equals(BaseControl.VerticalAlignment.LaShen)) {
                    // “拉伸”模式，不具备自动换行功能
                    for (int i = 0; i < contents.length; ++i) {
                        lines.add(new Line(paragraphDirs[i], contents[i]));
                    }
                } else {
                    switch (autoReturnMode) {
                        // Lines too wide for the limit are squeezed later by the block scale and
                        // Line.align, not wrapped.
                        case None: {
                            for (int i = 0; i < contents.length; ++i) {
                                lines.add(new Line(paragraphDirs[i], contents[i]));
                            }
                        }
                        break;
                        case Word: {
                            for (int i = 0; i < contents.length; i++) {
                                CharSequence paragraph = contents[i];
                                if (TextUtils.isEmpty(paragraph)) {
                                    // 空行也要加
                                    lines.add(new Line(rowHeight));
                                    continue;
                                }

                                // 执行自动换行
                                int pLength = paragraph.length();
                                // Each pass lays out the rest of the paragraph from start; usually
                                // one pass consumes it all, but a line cut inside its trailing
                                // whitespace restarts layout from the cut.
                                for (int start = 0, end; start < pLength; start = end) {
                                    StaticLayout layoutBuilder = buildLayout(paragraph, start, pLength, layoutPaint, maxLayoutW, paragraphDirs[i]);

                                    int rc = layoutBuilder.getLineCount();
                                    // No layout lines still yields one blank row, and the
                                    // paragraph ends.
                                    if (rc <= 0) {
                                        // 空行也要加
                                        lines.add(new Line(rowHeight));
                                        break;
                                    }

                                    end = start;
                                    for (int j = 0; j < rc; ++j) {
                                        int rcStart = layoutBuilder.getLineStart(j);
                                        int lineEnd = layoutBuilder.getLineEnd(j);
                                        end = lineEnd;
                                        int visibleEnd = layoutBuilder.getLineVisibleEnd(j);
                                        // StaticLayout lets trailing whitespace hang past the
                                        // width; with a width limit the trailing characters are
                                        // added back one at a time until the limit is passed.
                                        // Example: limit 100, visible part 90, three trailing
                                        // characters of 6 each: 96 fits, 102 does not, so the line
                                        // keeps one and layout restarts at the second.
                                        if (visibleEnd < lineEnd && hasWidth) {
                                            float lineWidth = Layout.getDesiredWidth(paragraph, rcStart, visibleEnd, layoutPaint);
                                            for (; visibleEnd < lineEnd; visibleEnd++) {
                                                lineWidth += Layout.getDesiredWidth(paragraph, visibleEnd, visibleEnd + 1, layoutPaint);
                                                if (lineWidth > maxW)
                                                    break;
                                            }
                                            if (visibleEnd < lineEnd) {
                                                lines.add(new Line(paragraphDirs[i], paragraph.subSequence(rcStart, visibleEnd)));
                                                // 行尾空白放不下时在此截断，剩余文本重新参与自动换行
                                                end = visibleEnd;
                                                break;
                                            }
                                        }
                                        // Lines whose trailing whitespace fits, and every line
                                        // when there is no width limit, keep everything up to the
                                        // layout's line end.
                                        lines.add(new Line(paragraphDirs[i], paragraph.subSequence(rcStart, lineEnd)));
                                    }
                                }
                            }
                        }
                        break;
                        case Char: {
                            // Reused slot that receives the width breakText measured.
                            float[] outWidth = new float[1];
                            for (int i = 0; i < contents.length; i++) {
                                CharSequence paragraph = contents[i];
                                if (TextUtils.isEmpty(paragraph)) {
                                    // 空行也要加
                                    lines.add(new Line(rowHeight));
                                    continue;
                                }

                                int pLength = paragraph.length();
                                for (int start = 0, end; start < pLength; start = end) {
                                    // Width tried for this line; it narrows only when spacing
                                    // pushes the real width over the limit.
                                    float maxWidth = maxW;
                                    int charCount;
                                    while (true) {
                                        charCount = layoutPaint.breakText(paragraph, start, pLength, true, maxWidth, outWidth);
                                        // Taking one character when nothing fits guarantees
                                        // progress, so an over-wide character becomes a line of
                                        // its own.
                                        if (charCount <= 0) {
                                            charCount = 1;
                                            break;
                                        }
                                        if (!hasWidth || !hasLetterSpacing) {
                                            break;
                                        }
                                        // Spacers add letterSpace between each pair, so 10
                                        // characters measuring 95 with spacing 4 really need 95 +
                                        // 36 = 131. When that is over the limit, the tried width
                                        // drops below the measured 95 by half a space width, at
                                        // least one pixel, and breakText runs again with fewer
                                        // characters.
                                        float lineWidth = outWidth[0] + letterSpace * (charCount - 1);
                                        if (lineWidth <= maxW) {
                                            break;
                                        }
                                        // 根据起效时的字符数和字符间距再次精确计算
                                        maxWidth = Math.min(maxWidth, outWidth[0]) - Math.max(charWidth / 2, 1);
                                    }

                                    end = start + charCount;
                                    CharSequence line = paragraph.subSequence(start, end);
                                    // Spacing is added only after the break, so every spacer lies
                                    // inside a line and none sits at a break point.
                                    if (hasLetterSpacing) {
                                        line = justifyChars(line, letterSpace / charWidth);
                                    }
                                    lines.add(new Line(paragraphDirs[i], line));
                                }
                            }
                        }
                        break;
                    }
                }

                // Every line starts with one plain row gap; line spacing enlarges the gaps
                // afterwards.
                for (Line line : lines) {
                    line.gapY = rowHeight;

                    if (!line.isEmpty()) {
                        // 清理文本预留的空格等
                        if (!(line.text instanceof String)) {
                            int pLength = line.text.length();
                            if (line.text.charAt(0) == '\u00A0') {
                                if (pLength >= 2 && line.text.charAt(pLength - 1) == '\u00A0') {
                                    line.text = line.text.subSequence(1, pLength - 1);
                                } else {
                                    line.text = line.text.subSequence(1, pLength);
                                }
                            } else {
                                if (line.text.charAt(pLength - 1) == '\u00A0') {
                                    line.text = line.text.subSequence(0, pLength - 1);
                                }
                            }
                            // Text of at most one character becomes a String, which drawAt renders
                            // with drawText instead of a StaticLayout.
                            if (line.text.length() <= 1) {
                                line.text = line.text.toString();
                            }
                        }
                        // Measured with its spans, so widened spacers count; empty lines keep
                        // width 0.
                        line.lineWidth = Layout.getDesiredWidth(line.text, layoutPaint);
                    }
                }
                float maxLineWidth = 0;
                for (Line line : lines) {
                    if (maxLineWidth < line.lineWidth) {
                        maxLineWidth = line.lineWidth;
                    }
                }

                // One row per line, empty lines included.
                float maxLineHeight = rowHeight * lines.size();

                // Spacing sits only between lines, so the last line keeps a plain row gap; e.g. 3
                // rows of 20 with spacing 5 give 70.
                if (hasLineSpacing && lines.size() > 1) {
                    maxLineHeight += lineSpace * (lines.size() - 1);
                    for (int i = lines.size() - 2; i >= 0; --i) {
                        Line line = lines.get(i);
                        line.gapY = rowHeight + lineSpace;
                    }
                }

                // 如果此时需要自动缩放字号则记录字号
                if (hasMinTextSize && hasHeight && maxLineHeight - 0.001f > maxH // 如果当前文字布局高度溢出
                        && !alignH.equals(BaseControl.HorizontalAlignment.LaShen) && !alignV.equals(BaseControl.VerticalAlignment.LaShen)) {  // 如果不是“拉伸”对齐模式

                    // 取当前能容纳的最大文字尺寸
                    if (textSize > layoutPaint.getTextSize()) {
                        // Shrinking needs a minimum size and a height limit, a block taller than
                        // the limit by more than 0.001, and no stretch-to-fit on either axis.
                        textSize = layoutPaint.getTextSize();
                    }

                    // 如果文字尺寸可以在缩小
                    if (textSize - 0.001f > minTextSize) {
                        // 则缩小并重排
                        textSize *= 0.95f;
                        // Each step takes 5% off, clamped to the minimum: 20 with minimum 12 goes
                        // 20, 19, 18.05, 17.15 and on until the block fits or 12 is reached. At
                        // the minimum the overflow is kept and scaleY squeezes the block.
                        if (textSize < minTextSize) {
                            textSize = minTextSize;
                        }
                        layoutPaint.setTextSize(textSize);
                        // Each pass appends to the same list, so without clearing the next pass
                        // would keep this pass's lines as well.
                        lines.clear();
                        // Leaving the labelled block skips the final-field assignments and the
                        // return, so the enclosing loop starts a new pass.
                        break latterLoop;   // 这一行是大坑，没有不得行
                    }
                }
                this.textSize = layoutPaint.getTextSize();
                this.contentWidth = maxLineWidth;
                this.contentHeight = maxLineHeight;

                // Stretch-to-fit maps the widest line onto the limit, enlarging or compressing.
                if (alignH.equals(BaseControl.HorizontalAlignment.LaShen) && hasWidth) {
                    // “拉伸”模式，整个文本块拉伸到合适的宽度
                    this.scaleX = maxW / maxLineWidth;
                } else if (hasWidth) {
                    // On overflow the box width used for per-line alignment becomes the widest
                    // line and the block is compressed, e.g. limit 100 and widest 125 give 0.8.
                    if (maxLineWidth <= maxContentWidth) {
                        this.scaleX = 1.0f;
                    } else {
                        maxContentWidth = maxLineWidth;
                        this.scaleX = maxW / maxLineWidth;
                    }
                } else {
                    // With no limit the box is exactly as wide as the widest line.
                    maxContentWidth = maxLineWidth;
                    this.scaleX = 1.0f;
                }

                // Same rules as the width: stretch-to-fit maps the block height onto the limit,
                // overflow compresses it, and no limit makes the box as tall as the block.
                if (alignV.equals(BaseControl.VerticalAlignment.LaShen) && hasHeight) {
                    // “拉伸”模式，整个文本块拉伸到合适的高度
                    this.scaleY = maxH / maxLineHeight;
                } else if (hasHeight) {
                    if (maxLineHeight <= maxContentHeight) {
                        this.scaleY = 1.0f;
                    } else {
                        maxContentHeight = maxLineHeight;
                        this.scaleY = maxH / maxLineHeight;
                    }
                } else {
                    maxContentHeight = maxLineHeight;
                    this.scaleY = 1.0f;
                }

                // Per-line alignment runs only with a width limit; otherwise each line keeps
                // offset 0 and scale 1.
                if (hasWidth) {
                    switch (alignH) {
                        case Left:
                        case Center:
                        case Right:
                        // Line.align has no LaShen branch, so those lines keep offset 0 and scale
                        // 1 and only the block scale stretches them.
                        case LaShen: {
                            // 设置单行的偏移和可以进一步横向缩放的因子
                            for (Line line : lines) {
                                line.align(maxContentWidth, alignH);
                            }
                        }
                        break;

                        case Stretch: {
                            // 调整每个字符间距，以达到“横向撑满”的目的。
                            for (Line line : lines) {
                                float lineWidth = line.lineWidth;

                                // Counts code points, so a surrogate pair counts as one character.
                                int compCount = StringUtils.codePointLength(line.text);
                                if (compCount <= 1) {
                                    // 只有一个字符，直接居中显示。
                                    line.align(maxContentWidth, BaseControl.HorizontalAlignment.Center);
                                    continue;
                                }

                                float addPixel = maxContentWidth - lineWidth;

                                // SpannableString 中每两个字符之间插入了占位空格，计算间隔数时需要减掉
                                int dividerCount = line.text instanceof SpannableString
                                        ? compCount / 2
                                        : compCount - 1;
                                // A justified "ABC" is A, spacer, B, spacer, C: five code points,
                                // and 5 / 2 gives 2 gaps; 40 spare pixels over 2 gaps then add 20
                                // per gap.
                                float oneAdd = addPixel / dividerCount;

                                // Each try rebuilds the spacers from the current text at 0.5 pixel
                                // less per gap until the line fits; with no spare width nothing is
                                // added.
                                while (oneAdd > 0) {
                                    // 循环试探，确保不会超出
                                    line.text = justifyChars(line.text, (letterSpace + oneAdd) / charWidth);
                                    line.lineWidth = Layout.getDesiredWidth(line.text, layoutPaint);

                                    if (line.lineWidth <= maxContentWidth)
                                        break;

                                    oneAdd -= 0.5f;
                                }

                                // Stretch alignment then scales away any remaining difference, up
                                // or down.
                                line.align(maxContentWidth, BaseControl.HorizontalAlignment.Stretch);
                            }
                        }
                        break;
                    }
                }

                float offsetY = 0;
                // Vertical placement applies only when the box is taller than the block; otherwise
                // offsetY stays 0.
                if (hasHeight && maxContentHeight > maxLineHeight) {
                    // 设置首行偏移和可以进一步纵向缩放的行间距因子
                    switch (alignV) {
                        case Top:
                            break;
                        case Center:
                            offsetY = (maxContentHeight - maxLineHeight) / 2;
                            break;
                        case Bottom:
                            offsetY = maxContentHeight - maxLineHeight;
                            break;
                        case Stretch: {
                            if (lines.size() <= 1) {
                                // 只有一行时居中显示
                                offsetY = (maxContentHeight - maxLineHeight) / 2;
                                break;
                            }
                            // Spare height is shared among the gaps after every line but the last,
                            // e.g. 30 spare pixels over 4 lines add 10 to each of the first three
                            // gaps.
                            float oneAdd = (maxContentHeight - maxLineHeight) / (lines.size() - 1);
                            for (int i = lines.size() - 2; i >= 0; --i) {
                                Line line = lines.get(i);
                                line.gapY += oneAdd;
                            }
                        }
                        break;
                    }
                }

                this.offsetY = offsetY;
                // Ascent is negative, so this is the distance from a row's top to its baseline at
                // the final size.
                this.baseline = -fontMetrics.ascent;
                layoutPaint.setTextSize(paintTextSize);
                return;
            }
        }
    }

    /**
     * High-quality breaking on the given range, with no extra top or bottom padding, so rows use
     * only the font's ascent and descent.
     */
    public static StaticLayout buildLayout(CharSequence source, int start, int end, TextPaint paint, int width, TextDirectionHeuristic textDir) {
        return StaticLayout.Builder.obtain(source, start, end, paint, width)
                .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                .setIncludePad(false)
                .setTextDirection(textDir)
                .build();
    }

    /**
     * Used by drawAt for spanned lines, laid out over the whole sequence.
     */
    public static StaticLayout buildFullLayout(CharSequence source, TextPaint paint, int width, TextDirectionHeuristic textDir) {
        return buildLayout(source, 0, source.length(), paint, width, textDir);
    }

    /**
     * E.g. ascent -18 and descent 5 give a row of 23.
     */
    public static float lineHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * 多行文字拆分函数。
     *
     * @param text 待处理的原始文本
     * @return 拆行后的文本
     */
    public static String[] splitLines(String text) {
        // 空文本
        if (TextUtils.isEmpty(text)) {
            // One null paragraph, so empty text still yields a single blank row.
            return new String[]{null};
        }

        // 统一换行符
        text = text.replace("\r\r\n", "\n").replace("\r\n", "\n").replace("\r", "\n");

        boolean isEndsWithLF = text.endsWith("\n");

        if (isEndsWithLF) {
            // 临时补充一个空格，确保最终字符串返回数组中包含该空行
            text = text + " ";
        }
        String[] result = StringUtils.splitByAny(text, "\n");
        if (result == null) {
            return new String[]{null};
        }

        // 最后一行不需要占位空格
        if (isEndsWithLF && result.length > 0 && result[result.length - 1].equals(" ")) {
            // The placeholder is cleared so the trailing empty line measures as nothing.
            result[result.length - 1] = "";
        }

        // 去除每一行后面的多个空格。
        // 这里不刻意去掉行首的空格。
        String[] trimmed = new String[result.length];
        for (int i = 0; i < result.length; ++i) {
            // Removes trailing spaces from each line and keeps leading ones.
            trimmed[i] = StringUtils.trimTrailing(result[i], ' ');
        }

        return trimmed;
    }

    /**
     * Draws with the block's top-left at the canvas origin.
     */
    public void draw(Canvas canvas, Paint textPaint) {
        drawAt(canvas, textPaint, 0, 0);
    }

    public void drawAt(Canvas canvas, Paint textPaint, float offsetX, float offsetY) {
        if (isBlank()) {
            // 纯空白内容
            return;
        }

        // Restoring to this save count in finally undoes every transform below, even when drawing
        // throws.
        int cookie = canvas.save();
        try {
            // A TextPaint passed in is changed in place and keeps the stored size and fill style
            // after the call.
            TextPaint layoutPaint = textPaint instanceof TextPaint ? (TextPaint) textPaint : new TextPaint(textPaint);

            layoutPaint.setTextSize(textSize);
            layoutPaint.setStyle(Paint.Style.FILL);

            canvas.translate(offsetX, offsetY);
            // Block scales apply first, so offsetY and every line position are in unscaled layout
            // units.
            canvas.scale(scaleX, scaleY);

            canvas.translate(0, this.offsetY);

            float posH = 0;
            for (Line line : lines) {
                if (!line.isEmpty()) {
                    int dc = canvas.save();
                    // drawText takes the baseline as its y, hence the added baseline; spanned
                    // lines go through a StaticLayout whose origin is the row's top.
                    if (line.text instanceof String) {
                        canvas.scale(line.scaleX, 1.0f);
                        canvas.translate(line.offsetX, baseline + posH);
                        canvas.drawText(line.text.toString(), 0, 0, layoutPaint);
                    } else {
                        // Width rounded up from the measured width so the layout does not wrap the
                        // line a second time.
                        StaticLayout layoutBuilder = buildFullLayout(line.text, layoutPaint, (int) Math.ceil(line.lineWidth), line.direction);
                        // Scaling before translating also scales offsetX, which align sets
                        // non-zero only when the line scale stays 1.
                        canvas.scale(line.scaleX, 1.0f);
                        canvas.translate(line.offsetX, posH);
                        layoutBuilder.draw(canvas);
                    }
                    canvas.restoreToCount(dc);
                }
                // Empty lines draw nothing but still advance the position.
                posH += line.gapY;
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, leaving whatever was drawn so far.
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(cookie);
        }
    }

    /**
     * Rebuilds text with one no-break space between each pair of characters and a ScaleXSpan on
     * each, where letterSpace multiplies the space's width. Existing no-break spaces are dropped
     * first, so justifying again replaces the old spacers rather than adding more; null or
     * one-character input comes back unchanged. E.g. "AB" becomes A, spacer, B, with the span on
     * index 1.
     */
    CharSequence justifyChars(CharSequence source, float letterSpace) {
        if (source == null || source.length() <= 1)
            return source;

        int length = source.length();
        // At most one spacer per character, so twice the length is enough.
        StringBuffer sb = new StringBuffer(length * 2);
        for (int i = 0; i < length; ++i) {
            if (source.charAt(i) == '\u00A0') {
                continue;
            }
            if (sb.length() > 0) {
                // 每一个字符前面都插入一个空格，因此首个字符前面无需插入空格
                sb.append('\u00A0');
            }
            sb.append(source.charAt(i));
            // Both halves of a surrogate pair are copied together, so no spacer splits them.
            if (Character.charCount(StringUtils.codePointAtOrZero(source, i)) > 1) {
                sb.append(source.charAt(++i));
            }
        }

        source = new SpannableString(sb);
        for (int i = 0, length2 = sb.length(); i < length2; ++i) {
            if (sb.charAt(i) == '\u00A0') {
                ((Spannable) source).setSpan(new ScaleXSpan(letterSpace), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return source;
    }

    /**
     * Null entries stay null, since justifyChars returns them unchanged.
     */
    CharSequence[] justifyAll(CharSequence[] lines, float letterSpace) {
        int length = lines.length;
        CharSequence[] justifies = new CharSequence[length];
        for (int i = 0; i < length; ++i) {
            justifies[i] = justifyChars(lines[i], letterSpace);
        }
        return justifies;
    }

    /**
     * Also true for an empty list.
     */
    public boolean isBlank() {
        for (Line line : lines) {
            if (!line.isEmpty()) return false;
        }
        return true;
    }

    /**
     * One laid-out row with its own direction, width, horizontal placement and vertical advance.
     */
    class Line {
        /**
         * Null for rows built with only a height.
         */
        CharSequence text;

        /**
         * Width measured with spans; stays 0 for empty rows.
         */
        float lineWidth;

        /**
         * Horizontal offset and scale within the box, both set by align.
         */
        float offsetX;
        float scaleX = 1.0f;
        /**
         * Distance from this row's top to the next row's top.
         */
        float gapY;

        /**
         * Null for empty rows.
         */
        TextDirectionHeuristic direction;

        Line(float lineHeight) {
            gapY = lineHeight;
        }

        Line(TextDirectionHeuristic direction, CharSequence line) {
            this.direction = direction;
            this.text = line;
        }

        /**
         * Resets offset and scale first, so a Line can be aligned again, as Stretch alignment
         * does.
         */
        void align(float maxW, BaseControl.HorizontalAlignment align) {
            offsetX = 0;
            scaleX = 1.0f;

            // Zero-width rows keep no offset and no scaling.
            if (lineWidth < 0.001f) return;
            switch (align) {
                case Left:
                    // Left only squeezes, and only for lines wider than the box by at least 0.001.
                    if (lineWidth >= maxW + 0.001f) {
                        scaleX = maxW / lineWidth;
                    }
                    break;
                case Center:
                    if (lineWidth >= maxW + 0.001f) {
                        scaleX = maxW / lineWidth;
                    } else {
                        offsetX = (maxW - lineWidth) / 2;
                    }
                    break;
                case Right:
                    if (lineWidth >= maxW + 0.001f) {
                        scaleX = maxW / lineWidth;
                    } else {
                        offsetX = maxW - lineWidth;
                    }
                    break;
                case Stretch: {
                    // “拉伸”默认已经拉伸到满格，此时需要确认
                    float expectation = 0.001f;
                    // Unlike the other modes, this scales in both directions to fill the box
                    // exactly.
                    if (Math.abs(lineWidth - maxW) >= expectation) {
                        scaleX = maxW / lineWidth;
                    }
                }
                break;
            }
        }

        /**
         * True for null as well as empty text.
         */
        boolean isEmpty() {
            return TextUtils.isEmpty(text);
        }
    }
}
