/*
 * Breaks a string into physical lines and draws them on an Android Canvas so that they fit, or are
 * scaled into, an optional width and height. The constructor splits the text into paragraphs,
 * gives each paragraph a text direction, and breaks each paragraph by the AutoReturnMode.
 * Character spacing is done by inserting placeholder characters whose width is scaled with
 * ScaleXSpan. In auto-size mode the constructor shrinks the paint's text size by 5% per pass and
 * rebuilds all lines until the block fits. It then works out block scale factors, per-line offsets
 * and the top gap, and draw() replays the finished lines list.
 */
package com.syrovia.editor.label.utils;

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
import android.text.style.CharacterStyle;
import android.text.style.ScaleXSpan;

import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;

import java.util.ArrayList;

/**
 * Holds a layout that is fully computed by the constructor; draw() and isEmpty() only read the
 * lines and the scale and offset fields.
 */
public class TextLayout {

    /**
     * Physical rows from top to bottom. It is cleared and refilled on each auto-size pass, so only
     * the last pass's rows remain.
     */
    final ArrayList<PhysicalLine> lines = new ArrayList<>();

    /**
     * Final text size after any shrinking; draw() sets the paint to this size before drawing.
     */
    public final float textSize;
    /**
     * Widest measured line width, not the width limit passed in; compared with that limit when
     * scaleX is chosen.
     */
    public final float maxWidth;
    /**
     * Sum of the line heights plus paragraph padding between lines, measured before any vertical
     * Stretch spacing.
     */
    public final float maxHeight;
    /**
     * Whole-block scale applied in draw(). For example, a widest line of 250 with a limit of 200
     * gives 0.8; it stays 1 when there is no limit or the text fits.
     */
    public final float scaleX;
    public final float scaleY;

    /**
     * Vertical offset of the block inside the height limit, used for Center and Bottom alignment.
     */
    public final float topSpace;
    /**
     * Distance from a row's top to its baseline, equal to minus the ascent of the final text size;
     * used only for rows drawn with drawText.
     */
    public final float baseline;

    /**
     * Any of minTextSize, charPadding, paraPadding, maxWidth or maxHeight below 0.001, NaN or
     * infinite is treated as absent. Null modes fall back to None, Left and Top.
     */
    public TextLayout(Paint paint, String text, float minTextSize, float charPadding, float paraPadding, FontControl.AutoReturnMode autoReturnMode, BaseControl.HorizontalAlignment horizontalAlignment, BaseControl.VerticalAlignment verticalAlignment, float maxWidth, float maxHeight) {
        // A plain Paint is copied into a new TextPaint. A TextPaint passed in is resized during
        // shrinking and set back to its size at the end.
        final TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);

        final FontControl.AutoReturnMode autoReturn = autoReturnMode == null ? FontControl.AutoReturnMode.None : autoReturnMode;
        final BaseControl.HorizontalAlignment halign = horizontalAlignment == null ? BaseControl.HorizontalAlignment.Left : horizontalAlignment;
        final BaseControl.VerticalAlignment valign = verticalAlignment == null ? BaseControl.VerticalAlignment.Top : verticalAlignment;

        // This range test rejects zero, negative values, NaN (every comparison is false) and
        // positive infinity.
        final boolean autoSize = minTextSize >= 0.001f && minTextSize <= Float.MAX_VALUE;
        final boolean hasMaxWidth = maxWidth >= 0.001f && maxWidth <= Float.MAX_VALUE;
        final boolean hasMaxHeight = maxHeight >= 0.001f && maxHeight <= Float.MAX_VALUE;

        float maxWidthValue = hasMaxWidth ? maxWidth : Float.MAX_VALUE;
        // Integer width for StaticLayout, rounded up so that, for example, 100.2 becomes 101 and
        // the layout is never narrower than the limit.
        final int maxOfWidth = hasMaxWidth ? (int) Math.ceil(maxWidth) : Integer.MAX_VALUE;
        float maxHeightValue = hasMaxHeight ? maxHeight : Float.MAX_VALUE;

        final boolean hasCharPadding = charPadding >= 0.001f && charPadding <= Float.MAX_VALUE;
        charPadding = hasCharPadding ? charPadding : 0;
        final boolean hasParaPadding = paraPadding >= 0.001f && paraPadding <= Float.MAX_VALUE;
        paraPadding = hasParaPadding ? paraPadding : 0;

        // For empty or null text this is a single null entry, which becomes one blank row.
        final String[] paragraph = toLogicalLines(text);
        final TextDirectionHeuristic dirs[] = new TextDirectionHeuristic[paragraph.length];
        // Direction is chosen from the first strong character, with LTR as the default. Entries
        // for empty paragraphs stay null; only blank rows use them, and blank rows are never laid
        // out.
        for (int ix = paragraph.length - 1; ix >= 0; --ix) {
            CharSequence cs = paragraph[ix];
            if(!TextUtils.isEmpty(cs)) {
                boolean isRtl =
                                TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(cs, 0, cs.length());
                dirs[ix] = isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            }
        }

        float textSize = textPaint.getTextSize();
        // 调用者的 TextPaint 在下面被缩小字号，构造结束前恢复其原字号
        final float paintTextSize = textSize;
        Paint.FontMetrics metrics = null;
        float charPaddingPx = 0;
        float currentMaxLineWidth = 0;
        float currentTextHeight = 0;
        // Each pass lays out all paragraphs at the paint's current size. The loop repeats only
        // after the size has been reduced.
        do {
            metrics = textPaint.getFontMetrics();
            float lineHeight = getLineHeight(textPaint);

            // Natural width of one placeholder at the current size. charPadding divided by this is
            // the ScaleXSpan factor, so a padding of 6 with a placeholder width of 3 gives each
            // placeholder a scale of 2.
            charPaddingPx = textPaint.measureText(new char[]{sPositionChar}, 0, 1);

            // Char mode adds spacing only after each row is cut, so breakText measures bare
            // characters and the padding is accounted for separately below.
            CharSequence[] charPaddingParag = hasCharPadding && autoReturn != FontControl.AutoReturnMode.Char ? insertCharSpaces(paragraph, charPadding / charPaddingPx) : paragraph;

            // With LaShen on either axis, each paragraph becomes exactly one row with no wrapping;
            // scaling does the fitting later.
            if(halign.equals(BaseControl.HorizontalAlignment.LaShen) || valign.equals(BaseControl.VerticalAlignment.LaShen)) {
                for (int ix = 0; ix < charPaddingParag.length; ++ix)
                    lines.add(new PhysicalLine(dirs[ix], charPaddingParag[ix]));
            } else {
                switch (autoReturn) {

                    case None:
                        // 不能换字，也不能换行，按行排版。
                        for (int ix = 0; ix < charPaddingParag.length; ++ix)
                            lines.add(new PhysicalLine(dirs[ix], charPaddingParag[ix]));
                        break;

                    case Char: {
                        // 可以换字，不能换行。
                        float breakCounts[] = new float[1];
                        for (int ix = 0; ix < charPaddingParag.length; ++ix) {
                            CharSequence para = charPaddingParag[ix];
                            if (TextUtils.isEmpty(para)) {
                                lines.add(new PhysicalLine(lineHeight));
                                continue;
                            }
                            int paraLen = para.length();
                            int sPos = 0;
                            while (sPos < paraLen) {
                                // 尝试在最大宽度的范围内打字
                                float leftWidth = maxWidthValue;
                                int bCnt;
                                for (; ; ) {
                                    bCnt = textPaint.breakText(para, sPos, paraLen, true, leftWidth, breakCounts); // 尽可能在一行多打字
                                    // Zero means even the first character is wider than leftWidth.
                                    // Forcing one character keeps sPos advancing, so the loop
                                    // cannot stall.
                                    if (bCnt <= 0) {
                                        bCnt = 1; // 为了保证一行必须打印一个字。
                                        break;
                                    } else if (hasMaxWidth && hasCharPadding) {
                                        // 考虑字间距时，需要递减这个宽度直到满足宽度限制
                                        // 如果递减到每个字都不能打印，则以一个字为最小单位控制行宽
                                        float addWidth = breakCounts[0] + (bCnt - 1) * charPadding;
                                        if (addWidth <= maxWidthValue)
                                            break;
                                        leftWidth = Math.min(leftWidth, breakCounts[0]); // 有可能刚好满足宽度限制,体现在最小单位上
                                        // Subtracting at least 1 pixel each retry ensures
                                        // leftWidth keeps falling, so the loop ends in either a
                                        // fitting count or the one-character fallback.
                                        leftWidth -= Math.max(charPaddingPx / 2, 1);
                                    } else {
                                        break;
                                    }
                                }

                                int sPosReal = sPos + bCnt;

                                CharSequence section = para.subSequence(sPos, sPosReal);
                                // Spacing is inserted inside each cut row only, so no placeholder
                                // ends up at a row edge between two rows.
                                section = hasCharPadding ? insertCharSpaces(section, charPadding / charPaddingPx) : section;

                                lines.add(new PhysicalLine(dirs[ix], section));
                                sPos = sPosReal;
                            }
                        }
                    }
                    break;

                    case Word:
                        // 可以换行
                        for (int ix = 0; ix < charPaddingParag.length; ++ix) {
                            CharSequence para = charPaddingParag[ix];
                            if (TextUtils.isEmpty(para)) {
                                lines.add(new PhysicalLine(lineHeight));
                                continue;
                            }

                            int paraLen = para.length();
                            int sPos = 0;
                            while (sPos < paraLen) {
                                // Lays out only the remaining range from sPos to the paragraph
                                // end. The layout is rebuilt whenever a row is cut short below.
                                StaticLayout layout = getLayout(para, sPos, paraLen, textPaint, maxOfWidth, dirs[ix]);
                                int nLineCnt = layout.getLineCount();
                                if (nLineCnt <= 0) {
                                    lines.add(new PhysicalLine(lineHeight));
                                    break;
                                }

                                for (int line = 0; line < nLineCnt; ++line) {
                                    int sPosReal = layout.getLineStart(line);
                                    int ePosReal = layout.getLineEnd(line);
                                    // The visible end leaves out trailing characters that
                                    // StaticLayout treats as invisible, such as spaces. A visible
                                    // end before the line end means such characters hang past the
                                    // text.
                                    int ePos = layout.getLineVisibleEnd(line);

                                    // Adds trailing characters one at a time while the total
                                    // desired width stays within the limit. For example, text of
                                    // 95 plus two spaces of 3 each against 100 keeps one space and
                                    // moves the other to the next row.
                                    if (ePos < ePosReal && hasMaxWidth) {
                                        // 此时需要考虑对每个字的最大宽度进行约束，使用StaticLayout的getLineEnd方法并不能解决这个问题。
                                        float cLen = Layout.getDesiredWidth(para, sPosReal, ePos, textPaint);
                                        for (; ePos < ePosReal; ) {
                                            float addLen = Layout.getDesiredWidth(para, ePos, ePos + 1, textPaint);
                                            if ((cLen + addLen) > maxWidthValue)
                                                break;
                                            ++ePos;
                                            cLen += addLen;
                                        }
                                        if (ePos < ePosReal) {
                                            // 找到一段可以放下的字符串。
                                            lines.add(new PhysicalLine(dirs[ix], para.subSequence(sPosReal, ePos)));
                                            // Stops this layout's remaining rows because their
                                            // offsets assume the longer row. The while loop then
                                            // lays out again starting at ePos.
                                            sPos = ePos;
                                            break;
                                        } else {
                                            lines.add(new PhysicalLine(dirs[ix], para.subSequence(sPosReal, ePosReal)));
                                        }
                                    } else {
                                        // 不需要考虑对最大宽度的约束
                                        lines.add(new PhysicalLine(dirs[ix], para.subSequence(sPosReal, ePosReal)));
                                    }

                                    // After the layout's last row this reaches the end of the
                                    // laid-out range, which ends the while loop for the paragraph.
                                    sPos = ePosReal;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // Each row gets the base line height, loses edge placeholders, and is measured at the
            // current size.
            for (PhysicalLine line : lines) {
                line.height = lineHeight;
                if (line.isEmpty())
                    continue;

                // Placeholders only appear in the SpannableString built by insertCharSpaces, so
                // String rows are skipped.
                if (!(line.line instanceof String)) {
                    int len = line.line.length();
                    // A placeholder at a row edge would add visible spacing there. Both a leading
                    // and a trailing one are cut when both are present and the row has at least
                    // two characters.
                    if (line.line.charAt(0) == sPositionChar) {
                        // 如果开头是占位字符，就处理掉开头的占位字符，或者处理掉结尾的占位字符。
                        if (len >= 2 && line.line.charAt(len - 1) == sPositionChar)
                            line.line = line.line.subSequence(1, len - 1);
                        else
                            line.line = line.line.subSequence(1, len);
                    } else if (line.line.charAt(len - 1) == sPositionChar) {
                        // 如果结尾是占位字符就去掉。
                        line.line = line.line.subSequence(0, len - 1);
                    }
                    // Rows of one character or fewer have no gap to space, so they become Strings
                    // and draw() uses the simpler drawText path.
                    if (line.line.length() <= 1) {
                        line.line = line.line.toString();
                    }
                }
                // The width is measured after trimming so that it covers only what will be drawn.
                line.width = Layout.getDesiredWidth(line.line, textPaint);
            }

            // 计算行宽
            currentMaxLineWidth = 0;
            for (PhysicalLine line : lines) {
                if (currentMaxLineWidth < line.width)
                    currentMaxLineWidth = line.width;
            }

            // 计算所有行的高度和，考虑行距
            currentTextHeight = lineHeight * lines.size();
            // Padding is added to every row except the last. For example, 3 rows of 20 with
            // padding 5 give 60 + 2 × 5 = 70.
            if (hasParaPadding && lines.size() > 1) {
                currentTextHeight += (lines.size() - 1) * paraPadding;
                for (int ix = lines.size() - 2; ix >= 0; --ix) {
                    PhysicalLine line = lines.get(ix);
                    line.height += paraPadding;
                }
            }

            // Shrinking is done only in auto-size mode with a height limit, when the block is
            // taller than the limit by more than 0.001, and never with LaShen, where scaling does
            // the fitting.
            if (autoSize && hasMaxHeight && currentTextHeight - 0.001f > maxHeightValue && !halign.equals(BaseControl.HorizontalAlignment.LaShen) && !valign.equals(BaseControl.VerticalAlignment.LaShen)) {
                // Keeps the local size in step with the paint, which this loop is the only code to
                // change.
                if (textSize > textPaint.getTextSize()) {
                    textSize = textPaint.getTextSize();
                }

                // Example with size 20 and minimum 18: 19, then 18.05, then 17.1475, which is
                // clamped to 18. At that point 18 − 0.001 is not above 18, so the loop stops.
                if ((textSize - 0.001f) > minTextSize) {
                    // 缩小，但是不能小于minTextSize
                    textSize *= 0.95f;
                    textSize = textSize < minTextSize ? minTextSize : textSize;
                    textPaint.setTextSize(textSize);

                    // The rows belong to the old size. continue goes to the always-true condition
                    // and starts a new pass with an empty list.
                    lines.clear();
                    continue;
                }

            }
            // Reached when the text fits, auto-size does not apply, or the minimum size is
            // reached; the last pass's rows are kept.
            break;
        } while (true);

        // Read before the paint's size is set back at the end of the constructor.
        this.textSize = textPaint.getTextSize();

        this.maxWidth = currentMaxLineWidth;
        this.maxHeight = currentTextHeight;

        // LaShen scales the block to exactly the width limit, which can enlarge it. An overflow
        // shrinks the block and makes the natural width the alignment target, so rows are aligned
        // before the canvas scale maps them onto the limit.
        if (halign.equals(BaseControl.HorizontalAlignment.LaShen) && hasMaxWidth)
            this.scaleX = maxWidthValue / this.maxWidth;
        else if (!hasMaxWidth) {
            this.scaleX = 1;
            maxWidthValue = this.maxWidth;
        } else if (this.maxWidth > maxWidthValue) {
            this.scaleX = maxWidthValue / this.maxWidth;
            maxWidthValue = this.maxWidth;
        } else
            this.scaleX = 1;

        // Same choice as scaleX, made for height against the height limit.
        if (valign.equals(BaseControl.VerticalAlignment.LaShen) && hasMaxHeight)
            this.scaleY = maxHeightValue / this.maxHeight;
        else if (!hasMaxHeight) {
            this.scaleY = 1;
            maxHeightValue = this.maxHeight;
        } else if (this.maxHeight > maxHeightValue) {
            this.scaleY = maxHeightValue / this.maxHeight;
            maxHeightValue = this.maxHeight;
        } else
            this.scaleY = 1;

        // Horizontal alignment needs a width limit; without one every row keeps x = 0 and scaleX =
        // 1.
        if (hasMaxWidth) {

            switch (halign) {
                case Left:
                case Center:
                case Right:
                case LaShen:
                    // 已经计算了实际的行宽。校正对齐即可。
                    for (PhysicalLine line : lines) {
                        line.applyAlignment(maxWidthValue, halign);
                    }
                    break;

                // Spreads spare width into the gaps between characters by enlarging the
                // placeholder spans, then lets applyAlignment correct any small remainder with
                // scaleX.
                case Stretch: {
                    for (PhysicalLine line : lines) {
                        int cnt = DzString.charCount(line.line);
                        if (cnt > 1) {
                            float addWidth = maxWidthValue - line.width;
                            // A SpannableString already alternates characters and placeholders, so
                            // its count is halved to estimate the gaps. A String has count − 1
                            // gaps; for example, "abc" at 60 stretched to 100 gives 40 / 2 = 20
                            // per gap.
                            float space = (line.line instanceof SpannableString ? addWidth / (cnt / 2) : addWidth / (cnt - 1));

                            // Each try rebuilds the spacing from the row's characters, since
                            // insertCharSpaces drops existing placeholders. It lowers the extra
                            // space by 0.5 until the row fits. A row already at or over the target
                            // gets no change here.
                            while (space > 0) {
                                line.line = insertCharSpaces(line.line, (charPadding + space) / charPaddingPx);
                                line.width = Layout.getDesiredWidth(line.line, textPaint);
                                if (line.width <= maxWidthValue)
                                    break;
                                space -= 0.5f;
                            }

                            line.applyAlignment(maxWidthValue, BaseControl.HorizontalAlignment.Stretch);
                        } else {
                            // A single character cannot be spread out, so it is centred instead.
                            line.applyAlignment(maxWidthValue, BaseControl.HorizontalAlignment.Center);
                        }

                    }
                }
                break;

            }
        }

        float sTop = 0;

        if (hasMaxHeight) {
            // A block taller than the limit has already been shrunk by scaleY, so there is no gap
            // to place.
            if (this.maxHeight < maxHeightValue) {
                switch (valign) {
                    case Top:
                        break;
                    case Center:
                        sTop = (maxHeightValue - this.maxHeight) / 2;
                        break;
                    case Bottom:
                        sTop = maxHeightValue - this.maxHeight;
                        break;
                    // Spare height goes to the gaps between rows by making every row except the
                    // last taller. For example, 3 rows with 30 to spare add 15 to each of the
                    // first two. A single row is centred.
                    case Stretch:
                        if (lines.size() <= 1)
                            sTop = (maxHeightValue - this.maxHeight) / 2;
                        else {
                            float addHeight = (maxHeightValue - this.maxHeight) / (lines.size() - 1);
                            for (int ix = lines.size() - 2; ix >= 0; --ix) {
                                PhysicalLine line = lines.get(ix);
                                line.height += addHeight;
                            }
                        }
                        break;
                }
            }
        }

        this.topSpace = sTop;
        // The metrics come from the final pass. The ascent is negative, so this gives a positive
        // offset downward.
        this.baseline = 0 - metrics.ascent;
        textPaint.setTextSize(paintTextSize);
    }

    /**
     * Draws with the block's top-left corner at the canvas origin.
     */
    public void draw(Canvas canvas, Paint paint) {
        draw(canvas, paint, 0, 0);
    }

    /**
     * If the paint is a TextPaint, its text size and style are changed and not restored
     * afterwards. All canvas changes are undone by restoring to the saved count.
     */
    public void draw(Canvas canvas, Paint paint, float left, float top) {
        if (isEmpty())
            return;

        int bsc = canvas.save();
        try {
            TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);
            textPaint.setTextSize(textSize);
            textPaint.setStyle(Paint.Style.FILL);

            canvas.translate(left, top);
            // Scaling after the translate keeps left and top in unscaled canvas units while
            // scaling everything drawn afterwards.
            canvas.scale(this.scaleX, this.scaleY);

            canvas.translate(0, topSpace); // 考虑了比如底部对齐时的底部间距。

            // Running top of the current row. Blank rows still advance it by their height.
            float sHeight = 0;
            for (PhysicalLine line : lines) {
                if (line.isEmpty()) {
                    sHeight += line.height;
                    continue;
                }

                int sc = canvas.save();
                // x and scaleX set by applyAlignment are never both non-default, so the order of
                // scale and translate here does not change the result.
                if (line.line instanceof String) {
                    // 以单行方式绘制
                    canvas.scale(line.scaleX, 1);
                    canvas.translate(line.x, baseline + sHeight);
                    canvas.drawText(line.line.toString(), 0, 0, textPaint);
                } else {
                    // Spanned rows are laid out again so the ScaleXSpan placeholders take effect.
                    // The width is rounded up from the measured width so the row should stay on
                    // one line, and StaticLayout places the baseline from the row top itself.
                    StaticLayout layout = getLayout(line.line, textPaint, (int) Math.ceil(line.width), line.dir);
                    canvas.scale(line.scaleX, 1);
                    canvas.translate(line.x, sHeight);
                    layout.draw(canvas);
                }
                canvas.restoreToCount(sc);
                sHeight += line.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(bsc);
        }
    }

    /**
     * Returns true when there are no rows or when every row is blank.
     */
    public boolean isEmpty() {
        for (PhysicalLine line : lines) {
            if (!line.isEmpty())
                return false;
        }

        return true;
    }

    /**
     * Passed to setIncludePad, so laid-out rows get no extra top or bottom padding beyond the font
     * metrics.
     */
    public static final boolean sIncludingPadding = false;
    /**
     * No-break space, inserted between characters as the spacing placeholder; each one's width is
     * set by a ScaleXSpan.
     */
    public static final char sPositionChar = '\u00A0';

    /**
     * One drawn row. Its text and direction are set when the text is broken, its width and height
     * in the measuring pass, and x and scaleX during alignment.
     */
    class PhysicalLine {
        /**
         * Blank-row constructor: the text stays null, so isEmpty() is true and draw() only
         * advances by the height.
         */
        PhysicalLine(float height) {
            this.height = height;
        }

        PhysicalLine(TextDirectionHeuristic dir, CharSequence line) {
            this.dir = dir;
            this.line = line;
        }

        TextDirectionHeuristic dir;
        CharSequence line;
        float width;

        float height;
        float x;
        float scaleX = 1;

        /**
         * Resets the offset and scale first, so calling it again replaces earlier results. A row
         * narrower than 0.001 keeps the defaults. Example for Center with a limit of 100: width 60
         * gives x = 20, width 120 gives scaleX ≈ 0.833.
         */
        void applyAlignment(float maxWidth, BaseControl.HorizontalAlignment halign) {
            this.x = 0;
            this.scaleX = 1;
            if (this.width < 0.001f)
                return;

            switch (halign) {
                case Left:
                    // Only an overflowing row is squeezed; a narrower row stays at x = 0 with no
                    // scale.
                    this.scaleX = this.width >= 0.001f + maxWidth ? maxWidth / this.width : 1;
                    break;

                case Center:
                    if (this.width >= 0.001f + maxWidth)
                        this.scaleX = maxWidth / this.width;
                    else
                        this.x = (maxWidth - this.width) / 2;
                    break;

                case Right:
                    if (this.width >= 0.001f + maxWidth)
                        this.scaleX = maxWidth / this.width;
                    else
                        this.x = maxWidth - this.width;
                    break;

                case LaShen:
                    scaleX = 1;
                    break;

                // Unlike the other cases, Stretch can also enlarge a row that is narrower than the
                // limit.
                case Stretch:
                    // 需要在获取了宽度之后才能执行
                    if (Math.abs(this.width - maxWidth) >= 0.001f)
                        scaleX = maxWidth / this.width;
                    break;
            }
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(line);
        }
    }

    // 获取换行字符串高度
    public static float getLineHeight(Paint paint) {
        // Row height is descent minus ascent, so the font's extra leading is not included. For
        // example, ascent −18.5 and descent 4.9 give 23.4.
        final Paint.FontMetrics lm = paint.getFontMetrics();
        return (lm.descent - lm.ascent);
    }

    // 获取换行字符串宽度
    public static float measureText(Paint paint, String similarTextLine) {
        if (TextUtils.isEmpty(similarTextLine))
            return 0;

        return paint.measureText(similarTextLine);
    }

    // 获取换行字符串宽度
    public static float measureText(TextPaint paint, String similarTextLine) {
        if (TextUtils.isEmpty(similarTextLine))
            return 0;

        return Layout.getDesiredWidth(similarTextLine, paint);
    }

    public static StaticLayout getLayout(CharSequence text, TextPaint paint, int max, TextDirectionHeuristic dir) {
        return getLayout(text, 0, text.length(), paint, max, dir);
    }

    /**
     * Every layout in this class shares the same break strategy, padding setting and explicit
     * direction. Only the range from start to end is laid out, wrapping at max pixels.
     */
    public static StaticLayout getLayout(CharSequence text, int start, int end, TextPaint paint, int max, TextDirectionHeuristic dir) {
        return StaticLayout.Builder.obtain(text, start, end, paint, max)
                .setBreakStrategy(sWordBreakStrategy)
                .setIncludePad(sIncludingPadding)
                .setTextDirection(dir)
                .build();
    }

    /**
     * Line endings are normalised to \n. \r\r\n is handled first so it becomes one break; handling
     * \r\n first would leave a \r that turns into a second break.
     */
    public static String[] toLogicalLines(String content) {
        // A single null entry stands for one empty paragraph, so callers always receive at least
        // one element.
        if (TextUtils.isEmpty(content))
            return new String[]{null};

        String lineSeparator = "\n";
        String lineSeparator2 = "\r\n";
        String lineSeparator3 = "\r\r\n";
        if (content.indexOf(lineSeparator3) >= 0)
            content = content.replace(lineSeparator3, lineSeparator);
        if (content.indexOf(lineSeparator2) >= 0)
            content = content.replace(lineSeparator2, lineSeparator);
        if (content.indexOf('\r') >= 0)
            content = content.replace("\r", lineSeparator);

        // A space is appended after a trailing separator so that the last paragraph is not empty
        // when split. If the split gives that single space back, it is reset to an empty string
        // below.
        boolean endedLineSeparator = content.endsWith(lineSeparator);
        if (endedLineSeparator)
            content += ' ';

        String[] paragraph = DzString.split(content, lineSeparator);
        if (paragraph == null)
            return new String[]{null};

        if (endedLineSeparator && paragraph.length > 0 && paragraph[paragraph.length - 1].equals(" "))
            paragraph[paragraph.length - 1] = "";

        String[] newParagraph = new String[paragraph.length];
        for (int ix = 0; ix < paragraph.length; ++ix) {
            // Each paragraph is passed through DzString.trimEnd with a space.
            newParagraph[ix] = DzString.trimEnd(paragraph[ix], ' ');
        }

        return newParagraph;
    }

    // 在字符之间插入占位字符，并按比例缩放占位字符的宽度
    CharSequence insertCharSpaces(CharSequence sequence, float width) {
        if(sequence == null || sequence.length() <= 1)
            return sequence;

        int len = sequence.length();
        StringBuffer res = new StringBuffer(len * 2);
        for (int ix = 0; ix < len; ++ix) {
            if (sequence.charAt(ix) == sPositionChar)
                continue;

            if (res.length() > 0)
                res.append(sPositionChar);

            char c = sequence.charAt(ix);
            res.append(c);

            // A code point stored as two chars has its second char copied straight away, so no
            // placeholder ever splits a surrogate pair.
            int len2 = Character.charCount(DzString.codePointAt(sequence, ix));
            if(len2 <= 1)
                continue;

            c = sequence.charAt(++ix);
            res.append(c);
        }

        CharSequence text = new SpannableString(res);
        len = res.length();
        for (int ix = 0; ix < len; ++ix) {
            if (res.charAt(ix) != sPositionChar)
                continue;

            // Each placeholder gets its own span object, since a span instance can be attached to
            // a Spannable only once.
            CharacterStyle charSpan = new ScaleXSpan(width);
            ((SpannableString)text).setSpan(charSpan, ix, ix + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return text;
    }
    /**
     * Applies the single-sequence version to each element. Null and single-character entries pass
     * through unchanged.
     */
    CharSequence[] insertCharSpaces(CharSequence[] sequences, float width) {
        CharSequence[] res = new CharSequence[sequences.length];
        for (int ix = 0; ix < res.length; ++ix) {
            res[ix] = insertCharSpaces(sequences[ix], width);
        }
        return res;
    }

    /**
     * Used by every StaticLayout built here, both for Word-mode breaking and for drawing spanned
     * rows.
     */
    public static final int sWordBreakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY;

}
