/*
 * Shrinks the font so the current text fits on one line within the view's width, less its
 * horizontal padding. Starting from maxTextSize, the size drops one pixel at a time while the
 * measured text plus one font spacing is wider than that space, stopping at minTextSize. The fit
 * is redone when the width changes and on every text change.
 */
package com.syrovia.view;

import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.ScreenUtils;

/**
 * 宽度与内容匹配的文本编辑框<br>
 * 在TextView基础上，加了逻辑:所有文本内容占一行，输入和查询时，对单行文本设定最小字号和最大字号后，根据用户输入内容对文本框做自适应的调整<br>
 */
public class FitWidthTextView extends AppCompatTextView {
    /**
     * Search bounds in pixels; the result is converted to sp before setTextSize.
     */
    private float maxTextSize, minTextSize;
    private Paint paint;

    protected FitWidthTextView() {
        super(null);
    }

    /**
     * 调整文本字体尺寸，已达到适应宽度的目的
     */
    private void fitTextToWidth(String str, int textWidth) {
        if (textWidth <= 0) { //用户可能还没有完成初始化工作
            return;
        }


        paint.setTextSize(maxTextSize);
        float fSetTextSize = maxTextSize;
        // E.g. width 300 with padding 10 + 10 leaves 280 px for the text.
        textWidth -= getPaddingLeft() + getPaddingRight();

        // 验证，可用的字体宽度，是否足够
        while (paint.measureText(str) + paint.getFontSpacing() > textWidth) {
            fSetTextSize--;
            if (fSetTextSize <= minTextSize) {
                // Clamping here ends the search, so long text may still overflow at minTextSize.
                fSetTextSize = minTextSize;
                break;
            }

            paint.setTextSize(fSetTextSize);
        }

        setTextSize(ScreenUtils.px2sp(getContext(), fSetTextSize));
    }

    /**
     * onSize Changed event.适应页面尺寸发生变化时的动作
     */
    @Override
    protected void onSizeChanged(int nNewWidth, int nNewHeight, int nOldWidth, int nOldHeight) {
        if (nNewWidth != nOldWidth) {
            fitTextToWidth(getText().toString(), nNewWidth);
        }
    }

    /**
     * onTextChanged event.适应内容尺寸发生变化时的动作
     */
    @Override
    protected void onTextChanged(CharSequence s, int start, int count, int after) {
        // Before layout getWidth() is 0 and the fit is skipped until onSizeChanged reports a
        // width.
        fitTextToWidth(s.toString(), getWidth());
        super.onTextChanged(s, start, count, after);
    }
}
