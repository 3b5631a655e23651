/*
 * Presents the label editor's display options as switches, color pickers and a step slider, all
 * backed by the shared LabelViewSettings.defaultInstance. loadSettings copies the stored values
 * into fields, and buildMenu turns those fields into grouped list items. Each item's handler
 * writes through the matching setter and persists with saveLabelViewParams when the setter returns
 * true. Toggling highlight or grid reloads and rebuilds the whole list, because the dependent
 * color and size rows exist only while their switch is on. The restore button resets the shared
 * settings object and rebuilds the list from it.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.ScreenUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;

import app.ui.item.ColorPickerItem;
import app.ui.item.StepSliderItem;
import app.ui.item.TextButtonItem;

import app.resources2.ColorResources;
import app.resources2.StringIds;

/**
 * 编辑器设置页面
 */
public class EditorSettingsActivity extends ListViewDelegate {

    protected EditorSettingsActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    /**
     * Slider step for the grid size. The slider works on an integer in thousandths of the stored
     * float, so a size of 1.5 shows as 1500.
     */
    private final int gridStep = 500;
    /**
     * This is the same object the restore button resets, so after a reset loadSettings reads the
     * defaults back through this field.
     */
    private final LabelViewSettings settings = LabelViewSettings.defaultInstance;

    // 设置项当前值
    private boolean showDataColumnName;
    private boolean highlightEnabled;
    private int highlightColor;
    private boolean pictureAdsorption;
    private boolean gridEnabled;
    private float gridSize;
    private int gridColor;
    private int selectedBorderColor;
    private int selectedTableCellColor;

    /**
     * Builds a fresh array of 34 opaque ARGB colors on each call; every color picker on the page
     * is offered this set.
     */
    private int[] colorPalette() {
        return new int[]{
                0xFF000000, 0xFF393733, 0xFF707070, 0xFFA0A0A0, 0xFFA7A8BD,
                0xFFFFFFFF, 0xFF3BB3C3, 0xFF28577D, 0xFFFBF0F8, 0xFFFDE1EE,
                0xFFFE5AA6, 0xFFFE999A, 0xFFFF6666, 0xFFEE3F4D, 0xFFC72031,
                0xFFFE643E, 0xFFFD9A01, 0xFFFAD005, 0xFFFDD362, 0xFFFDDEA5,
                0xFFFCEEC9, 0xFFFEFF01, 0xFFFBFFC1, 0xFFC1D1B6, 0xFFA8FF02,
                0xFFC5C66E, 0xFF9BAC50, 0xFF24C752, 0xFF55D0B4, 0xFF649901,
                0xFF688D6C, 0xFF9BC3C9, 0xFFB5D3D5, 0xFF84D5FD};
    }

    /**
     * 初始化当前值
     */
    private void loadSettings() {
        showDataColumnName = settings.isDisplayDataColumnName();
        highlightEnabled = settings.isDataColumnNameHighlight();
        highlightColor = settings.getDataColumnNameHighlightColor();
        pictureAdsorption = settings.isPictureAdsorption();
        gridEnabled = settings.isSupportGrid();
        gridSize = settings.getGridSize();
        gridColor = settings.getGridColor();
        selectedBorderColor = settings.getModifierBorderColor();
        selectedTableCellColor = settings.getTableCellSelectedColor();
    }

    /**
     * Reading settings before building is required, because buildMenu only reads the cached fields
     * and never queries the settings object itself.
     */
    private void refreshMenu() {
        loadSettings();
        buildMenu();
    }

    private void buildMenu() {
        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        menuBuilder.beginGroup();
        {
            // Each switch starts from the cached field. Its handler saves and sets the switch to
            // the new state only when the setter returns true.
            menuBuilder.addItem(new SwitchItem(null, StringIds.wd_editor_display_data_column_name, showDataColumnName) {
                @Override
                protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                    if (settings.setDisplayDataColumnName(checked)) {
                        settings.saveLabelViewParams();
                        setChecked(checked);
                    }
                }
            });

            menuBuilder.addItem(new SwitchItem(null, StringIds.wd_editor_highlight_data_column_name, highlightEnabled) {
                @Override
                protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                    if (settings.setDataColumnNameHighlight(checked)) {
                        settings.saveLabelViewParams();
                        setChecked(checked);
                        // Rebuilding makes the highlight color row appear or disappear along with
                        // this switch.
                        refreshMenuAfterChange();
                    }
                }
            });

            // The highlight color row is added only if highlighting was enabled when the fields
            // were last loaded.
            if (highlightEnabled) {
                menuBuilder.addItem(new ColorPickerItem(null, StringIds.wd_editor_highlight_color, highlightColor, colorPalette()) {
                    @Override
                    public void onColorSelected(int color) {
                        if (settings.setDataColumnNameHighlightColor(color)) {
                            settings.saveLabelViewParams();
                        }
                    }
                });
            }

        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            menuBuilder.addItem(new SwitchItem(null, StringIds.wd_editor_picture_adsorption, pictureAdsorption) {
                @Override
                protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                    if (settings.setPictureAdsorption(checked)) {
                        settings.saveLabelViewParams();
                        setChecked(checked);
                    }
                }
            });
            menuBuilder.endGroupWithTip(ResourceUtils.getString(StringIds.wd_editor_picture_adsorption_tip));

        }

        menuBuilder.beginGroup();
        {
            menuBuilder.addItem(new SwitchItem(null, StringIds.wd_editor_grid, gridEnabled) {
                @Override
                protected void onCheckedChanged(View v, boolean checked, IOSStyleView.OnChangeType changeType) {
                    if (settings.setSupportGrid(checked)) {
                        settings.saveLabelViewParams();
                        setChecked(checked);
                        // Rebuilding adds or removes the grid size and grid color rows.
                        refreshMenuAfterChange();
                    }
                }
            });

            if (gridEnabled) {
                // The stored float is scaled by 1000 and rounded, so a size of 1.5 starts the
                // slider at 1500.
                menuBuilder.addItem(new StepSliderItem(null, StringIds.wd_editor_size_of_grid, Math.round(gridSize * 1000), gridStep, gridStep, gridStep * 10, false) {
                    @Override
                    protected void onValueChanged(View v, int current, int progress) {
                        // Moves the value one step toward the reported progress instead of jumping
                        // to it, then clamps it to minValue and maxValue. For example, with
                        // current 1500 and progress 2600 the value becomes 2000.
                        if (current < progress) {
                            current += gridStep;
                        } else if (current > progress) {
                            current -= gridStep;
                        }

                        current = ((int) (current / (gridStep * 1.0f) * gridStep));
                        if (current < minValue) {
                            current = minValue;
                        }
                        if (current > maxValue) {
                            current = maxValue;
                        }
                        // The clamped value is shown before saving, so the slider reflects it even
                        // when the setter returns false.
                        setValue(current);
                        // Converts back to the stored unit, so 2000 becomes 2.0f.
                        if (settings.setGridSize(current / 1000f)) {
                            settings.saveLabelViewParams();
                        }
                    }
                });
                menuBuilder.addItem(new ColorPickerItem(null, StringIds.wd_editor_color_of_grid, gridColor, colorPalette()) {
                    @Override
                    public void onColorSelected(int color) {
                        if (settings.setGridColor(color)) {
                            settings.saveLabelViewParams();
                        }
                    }
                });
            }
        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            menuBuilder.addItem(new ColorPickerItem(null, StringIds.wd_editor_color_of_the_selected_border, selectedBorderColor, colorPalette()) {
                @Override
                public void onColorSelected(int color) {
                    if (settings.setModifierBorderColor(color)) {
                        settings.saveLabelViewParams();
                    }
                }
            });
        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            menuBuilder.addItem(new ColorPickerItem(null, StringIds.wd_editor_color_of_the_selected_table_cell, selectedTableCellColor, colorPalette()) {
                @Override
                public void onColorSelected(int color) {
                    if (settings.setTableCellSelectedColor(color)) {
                        settings.saveLabelViewParams();
                    }
                }
            });
        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            menuBuilder.addItem(new TextButtonItem(StringIds.wd_editor_restore_defaults, ColorResources.DZ_RED_COLOR) {
                @Override
                public void onClick(View v) {
                    // This instance is the same object held in settings, so refreshMenu then
                    // reloads the fields from the reset values. No saveLabelViewParams call is
                    // made here.
                    LabelViewSettings.defaultInstance.resetToDefaults();
                    refreshMenu();
                }
            });
        }
        menuBuilder.endGroup();

        // Passes the builder to the delegate; every rebuild calls this with a fresh builder.
        setListItems(menuBuilder);
    }

    /**
     * 修改 Switch 状态后刷新菜单（以显示/隐藏子项）
     */
    private void refreshMenuAfterChange() {
        // Same reload-then-build sequence as refreshMenu, triggered from the highlight and grid
        // switches.
        loadSettings();
        buildMenu();
    }

    private void setupTitle() {
        listActivity.setTitleText(StringIds.wd_editor_settings);
        listActivity.showSearchText(null);
    }

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new EditorSettingsActivity(callback));
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        if (listActivity == null) {
            return;
        }

        // 添加列表内边距
        float mag = ScreenUtils.getDensity(activity);
        // Converts padding of 16 and 8 density-independent units to pixels, truncating the result.
        // At density 2.0 that gives 32 and 16; at 1.5 it gives 24 and 12.
        int paddingH = (int) (16f * mag);
        int paddingV = (int) (8f * mag);
        setListPadding(paddingH, paddingV, paddingH, paddingV);

        // The title is set once here; later changes only rebuild the menu.
        setupTitle();
        refreshMenu();
    }
}
