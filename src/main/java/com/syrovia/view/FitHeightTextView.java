/*
 * Shrinks the font so one line of text fits the view's height, less its vertical padding. Starting
 * from maxTextSize, the size steps down one pixel at a time until the font's ascent-to-descent
 * height fits, and it never goes below minTextSize. The fit is redone when the height changes and
 * on every text change.
 */
package com.syrovia.view;

import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.ScreenUtils;

/**
 * 高度与内容匹配的文本编辑框<br>
 * 在TextView基础上，加了逻辑:所有文本内容占一行，输入和查询时，对单行文本设定最小字号和最大字号后，根据用户输入内容对文本框做自适应的调整<br>
 */
public class FitHeightTextView extends AppCompatTextView {
    /**
     * Bounds of the search in pixels; the chosen size is converted from px to sp before it is
     * applied.
     */
    private float maxTextSize, minTextSize;
    private Paint paint;

    protected FitHeightTextView() {
        super(null);
    }

    /**
     * 调整文本字体尺寸，已达到适应高度的目的
     */
    private void fitTextToHeight(String str, int textHeight) {
        if (textHeight <= 0) { //用户可能还没有完成初始化工作
            return;
        }


        paint.setTextSize(maxTextSize);
        float fSetTextSize = maxTextSize;
        // Only the space between the top and bottom padding counts, e.g. 60 px tall with 8 + 8
        // padding leaves 44 px.
        textHeight -= getPaddingTop() + getPaddingBottom();

        // 验证，可用的字体高度，是否足够
        while (paint.descent() - paint.ascent() > textHeight) {
            fSetTextSize--;
            // Clamps at the lower bound, so a height too small for minTextSize still ends at
            // minTextSize.
            if (fSetTextSize <= minTextSize) {
                fSetTextSize = minTextSize;
                break;
            }

            paint.setTextSize(fSetTextSize);
        }

        // setTextSize(float) takes sp, hence the conversion of the pixel result.
        setTextSize(ScreenUtils.px2sp(getContext(), fSetTextSize));
    }

    /**
     * onSize Changed event.适应页面尺寸发生变化时的动作
     */
    @Override
    protected void onSizeChanged(int nNewWidth, int nNewHeight, int nOldWidth, int nOldHeight) {
        if (nNewHeight != nOldHeight) {
            fitTextToHeight(getText().toString(), nNewHeight);
        }
    }

    /**
     * onTextChanged event.适应内容尺寸发生变化时的动作
     */
    @Override
    protected void onTextChanged(CharSequence s, int start, int count, int after) {
        // Before layout getHeight() is 0, which fitTextToHeight ignores.
        fitTextToHeight(s.toString(), getHeight());
        super.onTextChanged(s, start, count, after);
    }
}
