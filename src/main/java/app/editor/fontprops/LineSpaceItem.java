/*
 * Sets line spacing with four segments: 1.0, 1.5, 2.0 and custom, where custom is a millimetre
 * value typed into a dialog. Picking a preset writes its LineSpace to every FontControl. Picking
 * custom seeds every control with the first control's current printed spacing and then opens the
 * dialog. setLineSpace is the single path that stores the current value and moves the segment, and
 * refresh feeds it whatever the first control holds, a LineSpace or a numeric value.
 */
package app.editor.fontprops;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.ObjectUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class LineSpaceItem extends ControlMenuItem {
    private final CmActivity activity;

    public LineSpaceItem(CmActivity activity, PropertyContext propertyContext) {
        super(propertyContext);
        this.activity = activity;
        this.menuItem = new LineSpaceMenu(0);
    }

    class LineSpaceMenu extends SeparateValueItem {
        /**
         * Holds either a LineSpace or a FloatConfigValue; onClick only opens the dialog in the
         * FloatConfigValue case.
         */
        protected Object value;

        public LineSpaceMenu(int defaultSelection) {
            super(Integer.valueOf(StringResources.DzLabelEditor_lineSpace_prop_name), defaultSelection, ResourceUtils.getString(StringResources.DzLabelEditor_lineSpace_values_10) + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_lineSpace_values_15) + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_lineSpace_values_20) + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_lineSpace_values_custom));
        }

        @Override
        protected void onSelectionChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
            // Segments below the last LineSpace ordinal are presets: 1 maps to 1.5, 2 maps to 2.0,
            // and any other maps to 1.0.
            if (newValue < FontControl.LineSpace.values().length - 1) {
                FontControl.LineSpace lineSpace = FontControl.LineSpace.LineSpace_1_0;
                if (newValue != 1) {
                    if (newValue == 2) {
                        lineSpace = FontControl.LineSpace.LineSpace_2_0;
                    }
                } else {
                    lineSpace = FontControl.LineSpace.LineSpace_1_5;
                }
                for (BaseControl control : LineSpaceItem.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setLineSpace(lineSpace);
                    }
                }
                // Records the preset so that a later refresh with an equal value does nothing.
                setLineSpace(lineSpace);
                return;
            }
            // The custom value starts equal to the spacing the first control currently prints.
            float lineSpaceValue = LineSpaceItem.this.findControl(FontControl.class).getPrintLineSpace();
            for (BaseControl control : LineSpaceItem.this.getControls()) {
                if (control instanceof FontControl) {
                    ((FontControl) control).setLineSpaceValue(lineSpaceValue);
                }
            }
            setLineSpace(Float.valueOf(lineSpaceValue));
            // The dialog can open here because setLineSpace has just stored a FloatConfigValue,
            // which onClick requires.
            onClick(getView());
        }

		public void setLineSpace(Object lineSpacingOrValue) {
			// The guard skips all work, including the segment update, when the value is unchanged.
			if (!ObjectUtils.isEqual(this.value, lineSpacingOrValue)) {
				if (lineSpacingOrValue instanceof FontControl.LineSpace) {
					this.value = lineSpacingOrValue;
					int i = ((FontControl.LineSpace) lineSpacingOrValue).ordinal();
					// This is the reverse of the mapping in onSelectionChanged. Ordinals other
					// than 2 and 3 fall back to position 0.
					setSelectedIndex(i == 2 ? 1 : i == 3 ? 2 : 0);
				} else {
					float customValue = FloatConfigValue.parse(lineSpacingOrValue, 0.0f);
					// Custom values are clamped to 0..100: -5 becomes 0 and 150 becomes 100; a
					// value that cannot be parsed defaults to 0.
					float clampedValue = customValue < 0.0f ? 0.0f : customValue > 100.0f ? 100.0f : customValue;
					this.value = new FloatConfigValue(clampedValue);
					setSelectedIndex(FontControl.LineSpace.values().length - 1);
				}
				refreshView();
			}
		}

		@Override
		protected void onAttachedToWindow(View view) {
			super.onAttachedToWindow(view);
			// The child at index LineSpace length minus one is treated as the custom button. Tapping it
			// again while it is selected reopens the dialog instead of reselecting.
			IOSSeparateView separateView = getChild(ViewIds.listitem_separate);
			View customRadioButton = separateView != null ? separateView.getSeparateView(FontControl.LineSpace.values().length - 1) : null;
			if (customRadioButton != null) {
				customRadioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						if (LineSpaceMenu.this.getSelectedIndex() == FontControl.LineSpace.values().length - 1) {
							LineSpaceMenu.this.onClick(clickedView);
							return;
						}
						LineSpaceMenu.this.setSelectedIndex(FontControl.LineSpace.values().length - 1);
						LineSpaceMenu.this.onSelectionChanged(clickedView, 0, FontControl.LineSpace.values().length - 1, IOSStyleView.OnChangeType.UIClick);
					}
				});
			}
		}

		@Override
		public void onClick(View view) {
			if (this.value instanceof FloatConfigValue) {
				new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_lineSpace_prop_name), ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm), new EditorLength((FloatConfigValue) this.value).toSimpleString(), true, (text, id) -> {
					// Empty text or a parse failure gives 0.
					float value = 0.0f;
					try {
						if (!TextUtils.isEmpty(text)) {
							value = FloatConfigValue.parse(text).value;
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
					setLineSpace(value);
					// Reads back the clamped stored value, so typing 150 sends 100 to the
					// controls.
					float storedValue = ((FloatConfigValue) this.value).value;
					for (BaseControl control : LineSpaceItem.this.getControls()) {
						if (control instanceof FontControl) {
							((FontControl) control).setLineSpaceValue(storedValue);
						}
					}
				}).show(LineSpaceItem.this.activity.getSupportFragmentManager(), "InputDialog");
			}
		}
    }

    @Override
    public void refresh(int flag) {
        ((LineSpaceMenu) this.menuItem).setLineSpace(findControl(FontControl.class).getLineSpaceValue());
    }
}
