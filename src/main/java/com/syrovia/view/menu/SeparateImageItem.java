/*
 * Builds a list row that shows a name beside a segmented image selector. The constructors store
 * the image ids, selected and unsupported indexes, the selection type and the tint flag, and
 * initView pushes all of them into IOSSeparateImageView. A tap does not change the view: the
 * listener works out the new index list and passes it to onSelectionChanged. The caller then shows
 * it through setSelectedIndexes. After layout, a posted task limits the name to 40% of the row
 * width.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSSeparateImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class SeparateImageItem extends ItemBase {

    private final List imageIds;
    private List selectedIndexes;
    /**
     * 0 means single selection in the change listener; any other value makes a tap toggle that
     * index.
     */
    private final int selectedType;
    private final List notSupportedIndexes;
    private final boolean tintSupported;
    /**
     * Selection type 0, so single selection.
     */
    public SeparateImageItem(Object name, List imageIds, List selectedIndexes) {
        this(name, imageIds, selectedIndexes, 0);
    }


    /**
     * No image key and no unsupported indexes, with tinting on.
     */
    public SeparateImageItem(Object name, List imageIds, List selectedIndexes, int selectedType) {
        this(null, name, imageIds, selectedIndexes, null, selectedType, true);
    }


    /**
     * imageKey and name go to ItemBase as its first and second arguments.
     */
    public SeparateImageItem(Object imageKey,Object name, List imageIds, List selectedIndexes, List notSupportedIndexes, int selectedType, boolean tintSupported) {
        super(imageKey, name);
        this.imageIds = imageIds;
        this.selectedIndexes = selectedIndexes;
        this.notSupportedIndexes = notSupportedIndexes;
        this.selectedType = selectedType;
        this.tintSupported = tintSupported;
    }

    public IOSSeparateImageView getSeparateImageView() {
        return (IOSSeparateImageView) getChild(ViewIds.listitem_separate);
    }

    public abstract void onSelectionChanged(List<Integer> selectedIndexes);

    /**
     * Stores the list as given and hands the same list to the view, then redraws it if the view is
     * currently found.
     */
    public void setSelectedIndexes(List selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
        IOSSeparateImageView separateView = getSeparateImageView();
        if (separateView != null) {
            separateView.setSelectedIndexList(selectedIndexes);
            separateView.refreshImages();
        }
    }
    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_separate_image_value, null);
        final AutoScaleTextView v = convertView.findViewById(ViewIds.listitem_name);
        IOSSeparateImageView separateView = convertView.findViewById(ViewIds.listitem_separate);
        if (v == null)
            return null;
        ViewUtils.setTextContent(v, getShownName());
        separateView.setSeparateImageId(imageIds);
        separateView.setNotSupportIndexList(notSupportedIndexes);
        separateView.setSelectedType(selectedType);
        separateView.setSelectedIndexList(selectedIndexes);
        separateView.setSupportedTintColor(tintSupported);
        separateView.setSeparateImagePadding(20);
        separateView.setSeparateMargins(8,4,8,4);
        separateView.setOnChangedListener((separateImage, group, index, type) -> {
            // Works on a new ArrayList so the view's own selection list is not modified while the
            // new one is built.
            List selectIndexList = new ArrayList(separateView.getSelectedIndexList());
            // 单选类型只保留当前选中项，多选类型切换选中状态
            if (selectedType == 0) {
                selectIndexList.clear();
                selectIndexList.add(index);
            } else if (selectIndexList.contains(index)) {
                // Removes at the position found by indexOf, so the element equal to index is
                // dropped rather than an element at that position.
                selectIndexList.remove(selectIndexList.indexOf(index));
            } else {
                selectIndexList.add(index);
            }
            onSelectionChanged(selectIndexList);
        });
        // Redraws once, after every setting above has been applied.
        separateView.refreshImages();
        final View itemView = convertView;
        // Posted to the view's queue so the widths are read after the row has been laid out.
        separateView.post(new Runnable() {
            @Override
            public void run() {
                View view = itemView.findViewById(ViewIds.list_item);
                if(view != null){
                    // With no images the name keeps its natural width.
                    if(imageIds == null || imageIds.size() == 0){
                        return;
                    }
                    int listWidth = view.getWidth();
                    float nameWidth = v.getWidth();
                    // Example: a 1000 px row gives a 400 px limit; a 520 px name is cut to 400,
                    // while a 300 px name is left unchanged.
                    float standardWidth = listWidth * 0.4F;
                    if(nameWidth > standardWidth){
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        params.width = (int) standardWidth;
                        v.setLayoutParams(params);
                    }
                }
            }
        });

        return convertView;
    }
}
