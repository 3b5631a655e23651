/*
 * Shows a fixed palette as a list with the caller's current color checked. start stores that color
 * in a static field before launching; onCreate then fills the palette and builds one row per
 * color, with a divider between rows, as the list's adapter.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.DividerItem;

import java.util.ArrayList;
import java.util.List;

public
class SelectColorActivity extends DzActivity {

    /**
     * Static so start can pass it to the next instance; a row is checked when its color int equals
     * this value exactly.
     */
    private static int selectedColor;

    private DzListView colorListView;

    private List<Integer> colors;

    public static
    void start(Context context, int color, DzActivity.ResultCallback onActivityResultCallback) {
        selectedColor = color;
        DzActivity.launch(SelectColorActivity.class, context,
                onActivityResultCallback);
    }

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color);
        loadColors();
        initViews();
        setTitleText();
        buildColorList();
    }

    private void initViews() {
        colorListView = findViewById(R.id.color_listview);
    }

    private
    void loadColors() {
        // The ten colors are appended in a fixed order, which becomes the row order.
        if (colors == null) {
            colors = new ArrayList<>();
        }
        colors.add(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        colors.add(ResourceUtils.getColor(R.color.MY_LOW_COLOR));
        colors.add(ResourceUtils.getColor(R.color.MY_HIGH_COLOR));
        colors.add(ResourceUtils.getColor(R.color.iOS_positiveButtonColor));
        colors.add(ResourceUtils.getColor(R.color.iOS_image_green));
        colors.add(ResourceUtils.getColor(R.color.blue));
        colors.add(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        colors.add(ResourceUtils.getColor(R.color.MY_RED_COLOR));
        colors.add(ResourceUtils.getColor(R.color.MY_GREEN_COLOR));
        colors.add(ResourceUtils.getColor(R.color.MY_ORANGE_COLOR));
    }

    private
    void buildColorList() {
        if (colors == null) {
            return;
        }
        com.syrovia.view.menu.ItemsBuilder builder = new com.syrovia.view.menu.ItemsBuilder();
        builder.beginSection();

        // Every color except the last gets a divider after its row, so ten colors give nine row
        // and divider pairs and then a final row. Two resources with the same color value would
        // both show as checked.
        for (int i = 0; i < colors.size() - 1; i++) {
            int color = colors.get(i);
            boolean checked = selectedColor == color;
            builder.add(new ColorListItem(
                    this,
                    null,
                    color,
                    checked));
            builder.add(new DividerItem());
        }

        // the last color is added without a trailing divider
        int color = colors.get(colors.size() - 1);
        boolean checked = selectedColor == color;
        builder.add(new LastColorListItem(
                this,
                null,
                color,
                checked));
        builder.endSection();

        colorListView.setAdapter(builder.build());
    }

    private
    void setTitleText() {
        setTitle(R.string.editor_choose_color);
    }

}
