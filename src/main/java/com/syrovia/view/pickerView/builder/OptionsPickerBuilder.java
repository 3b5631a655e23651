/*
 * A fluent builder that fills a single PickerConfig and hands it to an OptionsPickerView. Each
 * setter writes one or two config fields and returns this so calls can be chained, and build
 * passes that config object to the view's constructor.
 */
package com.syrovia.view.pickerView.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.syrovia.view.pickerView.listener.OnOptionsSelectListener;
import com.syrovia.view.pickerView.view.OptionsPickerView;

import app.picker.PickerConfig;

/**
 * OptionsPickerView的构建类。
 */
public class OptionsPickerBuilder {
    private final PickerConfig config = new PickerConfig(1);

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        config.context = context;
        // The listener is adapted to the config's callback type by method reference; a null
        // listener leaves the callback null instead of wrapping it.
        config.optionsSelectListener = listener == null ? null : listener::onOptionsSelect;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        config.textColorSubmit = color;
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int option1) {
        config.option1 = option1;
        return this;
    }

    /**
     * Also writes option1, so a later call here overrides the one-argument overload, which leaves
     * option2 as it was.
     */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        config.option1 = option1;
        config.option2 = option2;
        return this;
    }

    /**
     * 选择器显示在此容器中。
     */
    public OptionsPickerBuilder setDecorView(ViewGroup decorView) {
        config.parentView = decorView;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(config);
    }
}
