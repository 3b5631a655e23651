/*
 * Lays out and draws text in vertical columns. layoutText stacks characters downward within a
 * column, starting a new column to the right on a newline, or when wrapping is on and the column
 * nears the control height, and stores the columns in the static lines list. drawAligned runs
 * layoutText, measures the content, derives scale factors and alignment offsets, draws each
 * character through drawText, and can draw extra vertical rules along a column. Because lines is
 * static shared state replaced by each layout, layout and drawing must run one call at a time.
 */
package text.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;

import java.util.ArrayList;
import java.util.List;

public abstract class TextLayout
{
    /**
     * One character with its position in layout units before scaling: x is the column offset and y
     * the offset down the column.
     */
    public static class CharPosition {
        private double x;
        private double y;
        public String text;

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public String getText() {
            return text;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Each inner list is one column in order; every layoutText call replaces it.
     */
    private static List<List<CharPosition>> lines;



    public static void drawText(Canvas canvas, String text, float x, float y, float width, float height, Paint paint) {

        //计算基线
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        // Centres the font box vertically in the given height: with y 0, height 20, top -15 and
        // bottom 5, fontHeight is 20 and the baseline is 0 + 0 + 15 = 15.
        float baseLine = y + (height - fontHeight) / 2.0f - fm.top;

        canvas.drawText(text, x, baseLine, paint);

    }

    public static void drawAligned(
            String content,
            int width,
            int height,
            int initCharSize,
            BaseControl.HorizontalAlignment horizontalAlignment,
            BaseControl.VerticalAlignment verticalAlignment,
            int fontStyle,
            float charSpaceX,
            float charSpaceY,
            FontControl.AutoReturnMode autoReturnMode,
            boolean isCenter,
            Paint paint,
            Canvas canvas) {

        /**
         * 载入需要绘制的文字信息
         */
        layoutText(content, height, initCharSize, horizontalAlignment, verticalAlignment,
                charSpaceX, charSpaceY, autoReturnMode, isCenter);
        if (lines == null)
            return;
        // Underline and strike styles are turned off on the shared paint so they are not drawn by
        // the glyph call in addition to the rules this method draws itself.
        paint.setUnderlineText(false);
        paint.setStrikeThruText(false);


        double contentWidth = 0, contentHeight = 0;
        for (List<TextLayout.CharPosition> line : lines) {
            for (TextLayout.CharPosition character : line) {
                // Content size is the farthest character origin plus one character size: columns
                // at x 0 and 12.5 with size 10 give a width of 22.5.
                contentWidth = Math.max(contentWidth, character.x + initCharSize);
                contentHeight = Math.max(contentHeight, character.y + initCharSize);
            }
        }

        /**
         * 根据内容大小与容器大小缩放
         */
        double scaleX = 1;
        double scaleY = 1;
        // Content is only shrunk when it overflows, except for LaShen, which always fits the
        // content to the box and can also enlarge it: width 45 over content 22.5 gives scaleX 2.
        if (contentWidth > width || horizontalAlignment == BaseControl.HorizontalAlignment.LaShen) {
            scaleX = width / contentWidth;
        }
        if (contentHeight > height || verticalAlignment == BaseControl.VerticalAlignment.LaShen) {
            scaleY = height / contentHeight;
        }

        /**
         * 根据对齐方式获取内容的页面偏移量
         */
        double offsetX = 0.0f;
        double offsetY = 0.0f;
        // Offsets are clamped at 0, so overflowing content starts at the origin and relies on
        // scaling instead.
        if (horizontalAlignment == BaseControl.HorizontalAlignment.Center)
            offsetX = Math.max((width - contentWidth) * 0.5, 0);
        else if (horizontalAlignment == BaseControl.HorizontalAlignment.Right)
            offsetX = Math.max(width - contentWidth, 0);
        if (verticalAlignment == BaseControl.VerticalAlignment.Center)
            offsetY = Math.max((height - contentHeight) * 0.5, 0);
        else if (verticalAlignment == BaseControl.VerticalAlignment.Bottom)
            offsetY = Math.max(height - contentHeight, 0);

        double italicSpace = 0.0;
        // When bit 0x02 of fontStyle is set, the glyph box is widened by half a character times
        // sin 15°: size 20 gives about 2.59.
        if ((fontStyle & 0x02) != 0) {

            italicSpace = initCharSize * 0.5 * Math.sin(Math.PI / 180 * 15);

        }


        double stretchSpaceX = 0.0f;
        if (lines.size() > 1) {
            if (horizontalAlignment == BaseControl.HorizontalAlignment.Stretch)
                stretchSpaceX = Math.max((width - initCharSize * lines.size()) / (lines.size() - 1), 0);
        }


        //绘制字符
        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            List<TextLayout.CharPosition> line = lines.get(lineIndex);
            double stretchSpaceY = 0.0f;
            if (line.size() > 1) {
                // Vertical Stretch does the same for characters within this column, using the
                // height.
                if (verticalAlignment == BaseControl.VerticalAlignment.Stretch)
                    stretchSpaceY = Math.max((height - initCharSize * line.size()) / (line.size() - 1), 0);
            }

            double underlineStartX = 0;
            double underlineStartY = 0;
            for (int characterIndex = 0; characterIndex < line.size(); characterIndex++) {
                TextLayout.CharPosition character = line.get(characterIndex);
                // An empty character ends the whole draw, not just this column.
                if (StringUtils.isEmpty(character.getText()))
                    return;
                double x = 0;
                if (stretchSpaceX > 0)
                    x = (initCharSize + stretchSpaceX) * lineIndex;
                else
                    x = character.getX();

                x = (x + offsetX) / scaleX;

                double y = 0;
                if (stretchSpaceY > 0)
                    y = (initCharSize + stretchSpaceY) * characterIndex;
                else
                    y = character.getY();

                // The division cancels the later canvas.scale, so the row position plus offset is
                // kept before the translate is applied.
                y = (y + offsetY) / scaleY;

                double bl = initCharSize;
                double bt = initCharSize;
                double br = initCharSize + italicSpace;

                // 字符在列内水平居中后的绘制位置
                double textX = Math.max(0, (bl - paint.measureText(character.text)) * 0.5) + offsetX;
                if (stretchSpaceX > 0)
                    textX += (initCharSize + stretchSpaceX) * lineIndex;
                else
                    textX += character.getX();

                textX = textX / scaleX;
                // The first character of a column records where the column's vertical rules start.
                if (characterIndex == 0) {
                    underlineStartX = x;
                    underlineStartY = y;
                } else {
                    x = underlineStartX;
                }


                // Each glyph is drawn under its own save and restore so its translate and scale do
                // not carry over to the next character.
                int nRestorCnt = canvas.save();
                // Combined with the scale and the division above, the column position is
                // multiplied by the scale while the centring inset is not: column x 10, inset 4
                // and scaleX 2 give textX 7 and a screen x of 10 + 2 * 7 = 24.
                canvas.translate((float) (character.getX() * (scaleX - 1)), (float) (character.getY() * (scaleY - 1)));
                canvas.scale((float) scaleX, (float) scaleY);
                TextLayout.drawText(canvas, character.text, (float) textX, (float) y, (float) br, (float) bt, paint);
                canvas.restoreToCount(nRestorCnt);


                //Draw下划线、删除线
                if (characterIndex == line.size() - 1) {
                    double lineHeight = initCharSize;
                    nRestorCnt = canvas.save();
                    canvas.translate((float) (character.getX() * (scaleX - 1)), 0);
                    canvas.scale((float) scaleX, (float) scaleY);
                    // Length from the top of the first character to the bottom of the last: with
                    // scale 1, size 10 and the last character at y 30, this is 40.
                    double undelineHeight = y * scaleY + lineHeight - underlineStartY * scaleY;
                    // When bit 0x04 is set, a vertical rule is drawn along the column's left edge,
                    // with a stroke 0.05 of the character size (1 for size 20).
                    if ((fontStyle & 0x04) != 0) {
                        double lineStartX = underlineStartX;
                        lineStartX += lineHeight * 0.05;
                        Paint extraTextPaint = new Paint();
                        extraTextPaint.setStyle(Paint.Style.FILL);
                        extraTextPaint.setColor(paint.getColor());
                        extraTextPaint.setStrokeWidth((float) lineStartX - (float) underlineStartX);
                        canvas.drawLine((float) underlineStartX, (float) underlineStartY, (float) underlineStartX,
                                (float) (underlineStartY + undelineHeight), extraTextPaint);

                    }
                    // When bit 0x08 is set, a vertical rule is drawn near the column centre, at
                    // 0.54 of the character size from its edge and with a stroke 0.08 wide: for
                    // size 20 that is 10.8 in and 1.6 wide.
                    if ((fontStyle & 0x08) != 0) {
                        double lineStartX = underlineStartX;
                        lineStartX += lineHeight * 0.08 * 0.5;
                        lineStartX += lineHeight * 0.5;

                        Paint extraTextPaint = new Paint();
                        extraTextPaint.setStyle(Paint.Style.FILL);
                        extraTextPaint.setColor(paint.getColor());
                        extraTextPaint.setStrokeWidth((float) (lineStartX + lineHeight * 0.08) - (float) lineStartX);
                        canvas.drawLine((float) lineStartX, (float) underlineStartY, (float) lineStartX,
                                (float) (underlineStartY + undelineHeight), extraTextPaint);
                    }

                    canvas.restoreToCount(nRestorCnt);
                }
            }

        }
    }

    /**
     * Fills lines and returns the right edge of one column: the column holding the last placed
     * character, or the first column when isCenter is true. Empty content returns 0.
     */
    public static double layoutText(String content, double controlHeight,
                                    double charSize,
                                    BaseControl.HorizontalAlignment horizontalAlignment,
                                    BaseControl.VerticalAlignment verticalAlignment,
                                    float charSpaceX,
                                    float charSpaceY,
                                    FontControl.AutoReturnMode autoReturnMode,
                                    boolean isCenter) {
        double ty = 0, tx = 0;
        // The list is replaced before the empty check, so empty content leaves an empty list
        // rather than the previous layout.
        lines = new ArrayList<List<TextLayout.CharPosition>>();
        if (StringUtils.isEmpty(content))
            return 0;
        //添加第一行
        List<TextLayout.CharPosition> line = new ArrayList<TextLayout.CharPosition>();
        lines.add(line);
        // Default gaps are 0.25 of the character size between columns and 0.1 between characters
        // (5 and 2 for size 20). The user spacing is added only when that direction is not
        // stretched, since stretching recomputes the spacing when drawing.
        double lineSpace = charSize * 0.25;
        double wordSpace = charSize * 0.1;
        if (horizontalAlignment != BaseControl.HorizontalAlignment.Stretch
                && horizontalAlignment != BaseControl.HorizontalAlignment.LaShen) {
            lineSpace += charSpaceY;
        }
        if (verticalAlignment != BaseControl.VerticalAlignment.LaShen
                && verticalAlignment != BaseControl.VerticalAlignment.Stretch) {
            wordSpace += charSpaceX;
        }
        TextLayout.CharPosition cp = null;
        for (int i = 0; i < content.length(); i++) {
            String character = content.substring(i, i + 1);
            if (character.equals("\n")) {
                // A newline starts a new column only when the current column has characters, so
                // "A\n\nB" yields two columns, not three.
                if (ty > 0) {
                    tx += charSize + lineSpace;

                    // A newline that is the final character still advances tx but adds no empty
                    // column.
                    if (i < content.length() - 1) {
                        line = new ArrayList<TextLayout.CharPosition>();
                        lines.add(line);
                    }
                    ty = 0;
                }

            } else {
                cp = new TextLayout.CharPosition();
                cp.setText(character);
                cp.setX(tx);
                cp.setY(ty);
                line.add(cp);

                // Characters step down by size plus gap: size 20 and gap 2 place them at 0, 22 and
                // 44.
                ty += charSize + wordSpace;
                if (autoReturnMode != FontControl.AutoReturnMode.None) {
                    // Wraps once the next position reaches the height minus one character: height
                    // 100 with step 22 wraps after the fourth character, when ty reaches 88, which
                    // is at least 80.
                    if (ty >= controlHeight - charSize) {
                        tx += charSize + lineSpace;

                        // Same guard as for newlines, so text that ends exactly at a wrap adds no
                        // trailing empty column.
                        if (i < content.length() - 1) {

                            line = new ArrayList<TextLayout.CharPosition>();
                            lines.add(line);
                        }

                        ty = 0;
                    }
                }
            }
        }

        // Mirrors the column order: column i takes the x of column n-1-i, so columns at 0, 25 and
        // 50 end up with the first column at 50 and the last at 0. Empty columns take x 0.
        if (isCenter) {
            if (lines != null && !lines.isEmpty()) {

                List<Double> lastLineXList = new ArrayList<>();
                for (int n = lines.size() - 1; n >= 0; n--) {
                    List<TextLayout.CharPosition> line2 = lines.get(n);
                    if (line2 == null || line2.isEmpty()) {
                        lastLineXList.add(0.0);
                    } else {
                        lastLineXList.add(line2.get(0).getX());
                    }
                }

                for (int i = 0; i < lines.size(); i++) {
                    List<TextLayout.CharPosition> line2 = lines.get(i);
                    if (line2 == null && line2.isEmpty()) {
                        continue;
                    }
                    for (TextLayout.CharPosition cp2 : line2) {
                        cp2.setX(lastLineXList.get(i));
                    }
                }
                // After mirroring, the return value is based on the first column's first
                // character.
                if (!lines.get(0).isEmpty())
                    cp = lines.get(0).get(0);
            }
        }
        double letterSpaceX = 0;
        if (cp != null) {
            letterSpaceX = cp.getX() + charSize;
        }
        return letterSpaceX;
    }
}
