/*
 * Menu item that picks a control's horizontal alignment, where each image's list position is an
 * ordinal of BaseControl.HorizontalAlignment. The constructor and refresh select the primary
 * control's ordinal, and a change applies the first chosen index to every selected control.
 */
package editor.property;

import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.SeparateImageItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符水平对齐菜单项数据
 *
 */
public class HorizontalAlignAction extends ControlMenuItem {

    public HorizontalAlignAction(PropertyContext context) {
        super(context);

        // Five images in enum order; adding or reordering images must keep this list in step with
        // the enum's ordinals.
        List<Integer> imageIds = new ArrayList<>();
        imageIds.add(DrawableIds.property_font_hor_left);
        imageIds.add(DrawableIds.property_font_hor_center);
        imageIds.add(DrawableIds.property_font_hor_right);
        imageIds.add(DrawableIds.property_font_hor_stretch);
        imageIds.add(DrawableIds.property_font_hor_full);
        List<Integer> oldIndexes = new ArrayList<>();
        oldIndexes.add(getControl().getHorAlignment().ordinal());
        menuItem = new SeparateImageItem(StringResources.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, imageIds, oldIndexes) {
            @Override
            public void onSelectionChanged(List newIndexes) {
                // An empty or null selection changes nothing.
                if (newIndexes != null && newIndexes.size() != 0) {
                    int alignment = (Integer) newIndexes.get(0);
                    for (BaseControl control : HorizontalAlignAction.this.getControls()) {
                        control.setHorAlignment(BaseControl.HorizontalAlignment.values()[alignment]);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        List<Integer> oldIndexes = new ArrayList<>();
        oldIndexes.add(getControl().getHorAlignment().ordinal());
        ((SeparateImageItem) menuItem).setSelectedIndexes(oldIndexes);
    }
}
