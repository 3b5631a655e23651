package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView {
    /**
     * Used by layout inflation; code may pass null attrs.
     */
    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 调整文本内容的排版.<br>
     * 逻辑:把每行的内容占满整行宽度，能显示几个就显示几个。<br>
     */
    private String buildJustifiedText(TextView textView) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        // The available content width; before layout it is zero or negative, so every character
        // goes on its own line.
        float withWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Carriage returns are dropped so CRLF text splits the same way as LF text.
        String[] lines = text.replaceAll("\r", "").split("\n");
        StringBuilder justifiedText = new StringBuilder();

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Each source line after the first starts on a row of its own.
            if (i > 0) {
                justifiedText.append("\n");
            }
            // 单行宽度，可以显示
            if (paint.measureText(line) <=  withWidth) {
                justifiedText.append(line);
                continue;
            }

            // 按显示内容长度拆分文本
            float lineWidth = 0;
            for (int j = 0; j != line.length(); j++) {
                char c = line.charAt(j);
                float charWidth = paint.measureText(String.valueOf(c));
                lineWidth += charWidth;

                // 能容下，或行首的单个字符本身已超宽（避免死循环）
                if (lineWidth <= withWidth || lineWidth == charWidth) {
                    justifiedText.append(c);
                    continue;
                }

                // 容不下，折行处理
                justifiedText.append("\n");//换行
                // The character is retried on the new row with a width starting from zero.
                j--;//把当前字符在下一行加上
                lineWidth = 0;//行宽重置为0
            }
        }

        return justifiedText.toString();
    }

    /**
     * 设置自适应文本
     */
    public void setAdaptiveText(String text) {
        // The raw text is set first because buildJustifiedText reads it back from the view.
        setText(text);

        if (getWidth() <= 0) {
            // Not laid out yet, so no width to fill: justify once the layout has given it one.
            post(() -> setText(buildJustifiedText(this)));
            return;
        }
        setText(buildJustifiedText(this));
    }
}
