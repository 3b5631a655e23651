/*
 * A horizontal widget that pairs a SeekBar with a text showing either the current value or its
 * percentage of the range. The constructor only reads XML attributes. The children are inflated in
 * onFinishInflate, so setters called before that only store fields, and initViews later applies
 * them. The SeekBar uses a 0-based progress up to max minus min, which is converted to and from
 * currentValue. A user drag updates the value and the text and notifies the listener;
 * setCurrentValue called from code does not notify.
 */
package com.syrovia.view.seekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resources2.LayoutRes;
import com.syrovia.view.StyleableRes;
import com.syrovia.view.ViewIds;

/**
 * 自定义控件，包含SeekBar和TextView
 */
public class SeekBarWithTextView extends LinearLayout {

    /**
     * percentage is on a 0-100 scale, taken from getCurrentPercentage.
     */
    public interface OnValueChangeListener{
        void onValueChanged(int value, float percentage);
    }

    private SeekBar seekBar;
    private TextView valueText;
    private int minValue = 0;
    private int maxValue = 100;
    private int currentValue = 50;
    private boolean showPercentage = false;
    private String textLabel = "";

    private OnValueChangeListener valueChangeListener;

    /**
     * Makes sure initViews runs only once, even if onFinishInflate is called again.
     */
    private boolean initialized = false; // 添加初始化标志

    public SeekBarWithTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs); // 先读取属性
        // initViews 延迟到 onFinishInflate 调用
    }

    /**
     * 读取XML属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        if (attrs != null) {
            // Any missing attribute keeps its default (0, 100, 50, false). getString returns null
            // when the label is absent, and updateText handles that.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.SeekBarWithText);
            minValue = typedArray.getInt(StyleableRes.SeekBarWithText_seekbarWithText_minValue, 0);
            maxValue = typedArray.getInt(StyleableRes.SeekBarWithText_seekbarWithText_maxValue, 100);
            currentValue = typedArray.getInt(StyleableRes.SeekBarWithText_seekbarWithText_currentValue, 50);
            showPercentage = typedArray.getBoolean(StyleableRes.SeekBarWithText_seekbarWithText_showPercentage, false);
            textLabel = typedArray.getString(StyleableRes.SeekBarWithText_seekbarWithText_textLabel);
            typedArray.recycle();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Clears any children declared inside this tag in XML, so only the inflated layout
        // remains.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(LayoutRes.seekbar_with_text_view, this, true);

        valueText = findViewById(ViewIds.txt_value);
        seekBar = findViewById(ViewIds.seekbar);

        // 设置SeekBar属性
        seekBar.setMax(maxValue - minValue);
        // Goes through setCurrentValue so a value from XML is clamped and turned into progress.
        setCurrentValue(currentValue);

        // 设置SeekBar监听器
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("aa","SeekBarWithText progress = "+progress);
                // Maps progress back to a value: with a minimum of 10, progress 25 becomes 35.
                currentValue = progress + minValue;
                updateText(); // 初始化时如果依赖这些View，也需要在它们准备好后调用
                // Only user drags notify; progress changes made by setCurrentValue do not.
                if (valueChangeListener != null && fromUser) {
                    float percentage = getCurrentPercentage();
                    valueChangeListener.onValueChanged(currentValue, percentage);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始滑动
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止滑动
            }
        });

    }

    /**
     * 更新文本显示
     */
    private void updateText() {
        if (valueText == null) return; // 增加保护，以防 updateText 在 initViews 之前被调用

        // Examples: label "Vol" at 35% gives "Vol: 35.0%"; no label with a value of 35 gives "35".
        if (showPercentage) {
            float percentage = getCurrentPercentage();
            if (textLabel != null && !textLabel.isEmpty()) {
                valueText.setText(String.format("%s: %.1f%%", textLabel, percentage));
            } else {
                valueText.setText(String.format("%.1f%%", percentage));
            }
        } else {
            if (textLabel != null && !textLabel.isEmpty()) {
                valueText.setText(String.format("%s: %d", textLabel, currentValue));
            } else {
                valueText.setText(String.valueOf(currentValue));
            }
        }

    }

    /**
     * 获取当前百分比值
     */
    public float getCurrentPercentage() {
        // A zero span returns 0 instead of dividing by zero. Otherwise, a minimum of 10, a maximum
        // of 60 and a value of 35 give 25 / 50 × 100 = 50.
        if (maxValue == minValue) {
            return 0;
        }
        return ((float) (currentValue - minValue) / (maxValue - minValue)) * 100;
    }

    /**
     * 获取当前值
     */
    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * 获取最大值
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * 获取最小值
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * 获取SeekBar实例
     */
    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * 获取TextView实例
     */
    public TextView getTextView() {
        return valueText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!initialized) {
            initViews();
            initialized = true;
        }
    }


    /**
     * 设置当前值
     */
    public void setCurrentValue(int value) {
        // Clamps to the range: with 0..100, -5 becomes 0 and 130 becomes 100.
        if (value < minValue) {
            value = minValue;
        } else if (value > maxValue) {
            value = maxValue;
        }
        currentValue = value;
        if(seekBar!=null) seekBar.setProgress(currentValue - minValue); // progress is 0-based relative to min
        updateText();
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Recomputes the span against the current minimum.
        if(seekBar!=null) seekBar.setMax(maxValue - minValue);
        updateText(); // .setText() 取决于 textView，需要在 textView 初始化后执行
    }

    /**
     * 设置最小值
     */
    public void setMinValue(int minValue) {
        // Keeps the old value so it can be clamped again and turned into progress for the new
        // minimum: changing the minimum from 0 to 10 with a value of 5 gives 10 and progress 0.
        int value = currentValue;
        this.minValue = minValue;
        if(seekBar!=null) seekBar.setMax(maxValue - minValue);
        if(seekBar!=null) setCurrentValue(value); // re-apply progress relative to the new min
        updateText(); // .setText() 取决于 textView，需要在 textView 初始化后执行
    }

    /**
     * 设置值变化监听器
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        // The listener only receives user-driven changes.
        this.valueChangeListener = listener;
    }

    /**
     * 设置是否显示百分比
     */
    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
        updateText();
    }

    /**
     * Changes only visibility; the text keeps updating. valueText is used directly, so this must
     * be called after inflation.
     */
    public void setShownValue(boolean shownValue) {
        if (shownValue) {
            valueText.setVisibility(VISIBLE);
        } else {
            valueText.setVisibility(GONE);
        }
    }

    /**
     * 设置文本标签
     */
    public void setTextLabel(String textLabel) {
        // A null or empty label shows the bare number or percentage.
        this.textLabel = textLabel;
        updateText();
    }
}
