package pickerview;

import com.syrovia.view.pickerView.view.OptionsPickerView;

import java.util.List;

import app.picker.PickerConfig;

/**
 * 由ColorPickerBuilder构建的选项选择器（OptionsPickerView）。
 */
public class ColorPickerDialog extends OptionsPickerView<Object> {

    public ColorPickerDialog(PickerConfig config) {
        super(config);
    }

    public void setItems(List options1, List options2, List options3) {
        setNPicker(options1, options2, options3);
    }

    public void setData(List options1, List options2, List options3) {
        setNPicker(options1, options2, options3);
    }

    public void setOptions(List options1, List options2, List options3) {
        setNPicker(options1, options2, options3);
    }
}
