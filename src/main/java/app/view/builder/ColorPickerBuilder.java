/*
 * Fluent builder that fills one PickerConfig, created with 1 and holding the context and selection
 * listener, and passes it to a new OptionsPickerView on build. Each setter changes one or two
 * fields and returns the builder for chaining.
 */
package app.view.builder;

import android.content.Context;
import android.view.ViewGroup;

import app.picker.PickerConfig;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import text.layout.callback.LayoutCallback;

public class ColorPickerBuilder {
    private PickerConfig params;

    public ColorPickerBuilder(Context context, LayoutCallback listener) {
        this.params = new PickerConfig(1);
        PickerConfig picker = this.params;
        picker.context = context;
        picker.optionsSelectListener = listener;

    }

    public OptionsPickerView build() {
        return new OptionsPickerView(this.params);
    }

    public ColorPickerBuilder setParent(ViewGroup viewGroup) {
        this.params.parentView = viewGroup;
        return this;
    }

    public ColorPickerBuilder setSubmitTextSize(int submitTextSize) {
        this.params.submitTextSize = submitTextSize;
        return this;
    }

    /**
     * Sets both text sizes, overriding any earlier setSubmitTextSize value.
     */
    public ColorPickerBuilder setSize(int submitTextSize, int cancelTextSize) {
        PickerConfig picker = this.params;
        picker.submitTextSize = submitTextSize;
        picker.cancelTextSize = cancelTextSize;
        return this;
    }

    public ColorPickerBuilder setDividerColor(int color) {
        this.params.dividerColor = color;
        return this;
    }

    /**
     * The highlight color is stored as the submit text color.
     */
    public ColorPickerBuilder setHighlightColor(int color) {
        this.params.textColorSubmit = color;
        return this;
    }

    /**
     * Sets only option1. setSelection also sets option2, and for option1 whichever of the two is
     * called last wins.
     */
    public ColorPickerBuilder setSelectedIndex(int index) {
        this.params.option1 = index;
        return this;
    }

    public ColorPickerBuilder setSelection(int index1, int index2) {
        this.params.option1 = index1;
        this.params.option2 = index2;
        return this;
    }
}
