/*
 * A list-menu row that shows a name next to a horizontally scrollable strip of icons, where
 * tapping an icon picks it either as the sole choice or toggles it within a set of choices. The
 * constructors only store the icon ids, the selection, the unsupported indexes, the choice mode
 * and the tint flag; initView later pushes all of them into an IOSSeparateImageView. A tap builds
 * the next selection list and hands it to onClick, which subclasses override. setSelectedIndex is
 * the way to store a selection and redraw the icons afterwards.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSSeparateImageView;
import com.syrovia.view.ios.IOSStyleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 样式为Separate的多选菜单项，显示图片列表，可选中多个
 * Separate放到下面，左右可滑动显示所有图标，点击每个图标可进行选择（类似于多选列表，可选择多个图标）
 */
public class ItemSeparateImageValue extends ItemBase {

    /**
     * Icon drawable ids in display order; the position of an id in this list is the index used in
     * every selection list.
     */
    private final List<Integer> imgIdList;
    /**
     * 索引已从0开始
     */
    private List<Integer> selectIndexList;
    /**
     * Indexes handed to the image view as unsupported; the shorter constructors pass null here.
     */
    private final List<Integer> notsupportedIndexList;
    /**
     * The listener treats only 0 as single choice; any other value makes a tap toggle the tapped
     * index in or out of the set.
     */
    private final int selectType;
    private final boolean supportedTintColor;

    public ItemSeparateImageValue(Object shownName, List<Integer> imgIds,
                                  List<Integer> selectIndexList) {
        // Defaults to single choice (selectType 0).
        this(shownName, imgIds, selectIndexList, 0);
    }

    /**
     * @param shownName         菜单项显示名称
     * @param imgIds            菜单项每个可选图标id
     * @param selectIndexList   被选中项的索引（索引从0开始）
     * @param selectType        0表示单选，1表示多选
     */
    public ItemSeparateImageValue(Object shownName, List<Integer> imgIds, List<Integer> selectIndexList, int selectType) {
        // No begin icon, no unsupported indexes, and tinting turned on.
        this(null, shownName, imgIds, selectIndexList, null, selectType, true);
    }

    public ItemSeparateImageValue(Object beginIcon, Object shownName, List<Integer> imgIds,
                                  List<Integer> selectIndexList,
                                  List<Integer> notsupportedIndexList,
                                  int selectType, boolean supportedTintColor) {
        super(beginIcon, shownName);
        this.imgIdList = imgIds;
        this.selectIndexList = selectIndexList;
        this.notsupportedIndexList = notsupportedIndexList;
        this.selectType = selectType;
        this.supportedTintColor = supportedTintColor;
    }

    public IOSSeparateImageView getSeparateView() {
        return this.getChild(R.id.listitem_separate);
    }

    /**
     * When getSeparateView returns null, only the field changes, and initView applies the stored
     * list the next time the row is bound.
     */
    public void setSelectedIndex(List<Integer> selectIndexList) {
        this.selectIndexList = selectIndexList;
        IOSSeparateImageView separate = this.getSeparateView();
        if (separate != null) {
            separate.setSelectedIndexList(selectIndexList);
            separate.refreshImages();
        }
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // A recycled row view is reused as-is, and every value below is re-applied so it does not
        // keep another item's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_separate_image_value, null);
        }

        final AutoScaleTextView name_view = convertView.findViewById(R.id.listitem_name);
        final IOSSeparateImageView separate_view = convertView.findViewById(R.id.listitem_separate);
        if (name_view == null) {
            return null;
        }

        DzView.setViewContent(name_view, getShownName());
        separate_view.setSeparateImageId(imgIdList);
        separate_view.setNotSupportIndexList(notsupportedIndexList);
        separate_view.setSelectedType(selectType);
        separate_view.setSelectedIndexList(selectIndexList);
        separate_view.setSupportedTintColor(supportedTintColor);
        // 图标四周的内边距
        separate_view.setSeparateImagePadding(20);
        // 图标四周的外边距
        separate_view.setSeparateMargins(8, 4, 8, 4);

        separate_view.setOnChangedListener(new IOSStyleView.OnSelectionChanged() {
            @Override
            public void onChanged(View view, int group, int selection, IOSStyleView.OnChangeType changeType) {
                // Works on a copy so the view's own list is not changed before onClick decides
                // what to do.
                List<Integer> newSelList = new ArrayList<>(separate_view.getSelectedIndexList());
                // Example: with [0, 3] selected, single mode and a tap on 2 gives [2]; in multi
                // mode a tap on 3 gives [0] and a tap on 1 gives [0, 3, 1].
                if (selectType == 0) {
                    newSelList.clear();
                    newSelList.add(selection);
                } else if (newSelList.contains(selection)) {
                    // Removes by the position found with indexOf, because passing the int
                    // selection directly to remove would delete by position rather than by value.
                    newSelList.remove(newSelList.indexOf(selection));
                } else {
                    newSelList.add(selection);
                }
                // This listener updates neither selectIndexList nor the view; a subclass that
                // wants the tap to stick calls setSelectedIndex from onClick.
                onClick(newSelList);
            }
        });
        // 有的图片多，左右需要滑动，菜单条需要撑满
        separate_view.refreshImages();
        final View finalConvertView = convertView;
        // Posted so it runs after layout, when the row and name widths are real values rather than
        // 0.
        separate_view.post(new Runnable() {
            @Override
            public void run() {
                View parent = finalConvertView.findViewById(R.id.list_item);
                if (parent == null) {
                    return;
                }
                if (imgIdList == null || imgIdList.size() == 0)
                    return;
                int parentWidth = parent.getWidth();
                float name_W = name_view.getWidth();
                // Caps the name at 40% of the row; for a 1000 px row, a 520 px name is set to 400
                // px so the icon strip keeps the rest.
                if (name_W > parentWidth * 0.4f) {
                    ViewGroup.LayoutParams layoutParams = name_view.getLayoutParams();
                    layoutParams.width = (int) (parentWidth * 0.4f);
                    name_view.setLayoutParams(layoutParams);
                }
            }
        });
        return convertView;
    }

    /**
     * Hook that receives the proposed selection after each tap; it does nothing by default.
     */
    public void onClick(List<Integer> imgIdlist) {
    }
}
