/*
 * Screen for printing a course-schedule label. launch stores a template path or default template
 * name in static fields, and initLabelView loads that template and, after layout, prepares the
 * label. It gathers the table cells that have a content id, loads course lists from a cached file
 * or built-in defaults, and selects the first cell. The menu is rebuilt whenever selection
 * changes. It holds label width and height, a grade picker with course rows, a clear button, and
 * font and alignment settings. Those settings are read from the first cell and applied to every
 * cell. Choosing a course fills the selected cell and advances selection, wrapping at the end.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.storage.AppPaths;
import app.storage.Controller;
import app.storage.GlobalManager2;
import app.group.ui.CourseTypeMenuItem;
import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.editor.actions.TextApplier;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateImageItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 课程表标签打印界面
 */

public class PrintCourseActivity extends BasePrintActivity implements Controller {


    /**
     * 启动课程表标签打印界面
     *
     * @param cxt                   上下文对象
     * @param filePath              标签模板文件路径，如果不为空，加载本地标签文件
     * @param defaultLabelName      标签名称前缀标识，用于检索一个默认的标签模板文件
     * @param callback              回调函数对象
     */
    public static void launch(Context cxt, String filePath, String defaultLabelName, DzActivity.ActivityCallback callback) {
        // Static, so it must be set by launch before the activity is created; a later launch
        // overwrites it.
        labelFilePath = filePath;
        PrintCourseActivity.defaultLabelName = defaultLabelName;

        // 启动PrintCourseActivity
        DzActivity.launchActivity(PrintCourseActivity.class, cxt, callback);
    }

    /**
     * 标签模板文件路径
     */
    protected static String labelFilePath;

    /**
     * 默认标签模板名称
     */
    protected static String defaultLabelName;

    /**
     * Stepper over the FontSizes table where each table entry is 1000 stepper units, so the index
     * is the stepper value divided by 1000.
     */
    class FontSizeItem extends StepperItem {
        // 当前字号的数值
        protected final EditorLength lengthFormat = new EditorLength();

        /**
         * Example: with 10 table entries the range is 0..9000, and index 4 starts the stepper at
         * 4000.
         */
        public FontSizeItem() {
            // Range is 0..1000*(fontSizes.length-1); the start value is 1000*fontSizeIndex, the
            // table entry of the current size.
            super(null, Integer.valueOf(StringIds.DzLabelEditor_fontSize_prop_name), 1000 * fontSizeIndex, 0, Math.round(1000 * (fontSizes.length - 1)), false);
        }

        @Override
        protected Object getValueText() {
            // A negative index means the current size is not in the table; then the raw size is
            // shown with one decimal.
            if (fontSizeIndex >= 0) {
                String ptStr = fontSizes[fontSizeIndex].toString();
                if (StringUtils.equalsNullable(DzApplication.getLanguage().code, "zh") || StringUtils.equalsNullable(DzApplication.getLanguage().code, "tc"))
                    return ptStr; // 如果是中文（简体或繁体），特殊处理：不添加“pt”单位。
                else
                    return ptStr + " pt";
            } else {
                return FloatConfigValue.doubleToString(lengthFormat.value, 1);
            }
        }

        @Override
        protected void onValueChanged(View v, int value, int newValue) {
            // clampValue moves exactly one table entry from the old value, so a tap changes the
            // index by one.
            int index = clampValue(value, newValue, 1000 * (fontSizes.length - 1)) / 1000;
            // The code treats a negative index as −(insertion point) − 1. Stepping up takes the
            // entry at the insertion point, and stepping down takes the one before it. For
            // example, −4 gives 3 going up and 2 going down, with a floor of 0.
            if (fontSizeIndex < 0) {
                if (value < newValue) {
                    fontSizeIndex = -fontSizeIndex - 1;
                    if (fontSizeIndex < 0) fontSizeIndex = 0;
                }
                else {
                    fontSizeIndex = -fontSizeIndex - 2;
                    if (fontSizeIndex < 0) fontSizeIndex = 0;
                }

            } else {
                fontSizeIndex = index;
            }
            float fontSize = fontSizes[fontSizeIndex].size;
            currentFontSize = fontSize;
            // Stores the chosen size and moves the stepper to its entry.
            setFontSizeValue(fontSize);
            // Cells take their font height in millimetres, so the point size is converted once for
            // all FontControl cells.
            float valueMM = FontSizes.ptToMm(fontSize);
            if (contentControls != null && !contentControls.isEmpty()) {
                for (ContentControl item : contentControls) {
                    if (item instanceof FontControl) {
                        FontControl fontItem = (FontControl) item;
                        fontItem.setFontHeight(valueMM);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // 不响应菜单项点击事件
        }

        public void setFontSizeValue(float fontSize) {
            // An unchanged size returns early, so the stepper position and the index are not
            // recomputed.
            if (FloatConfigValue.isEqual(lengthFormat.value, fontSize, 2)) {
                return;
            }
            lengthFormat.value = fontSize;
            // Stepper position follows the index: an exact match uses index × 1000, −1 uses 1000,
            // and other negatives use the insertion point, e.g. −3 gives 2000.
            fontSizeIndex = FontSizes.findIndex(fontSize);
            if (fontSizeIndex >= 0) {
                super.setValue(fontSizeIndex * 1000);
            } else if (fontSizeIndex == -1) {
                super.setValue(1000);
            } else {
                super.setValue((-fontSizeIndex - 1) * 1000);
            }
            refreshView();
        }
    }

    /**
     * List of course section
     */
    List<ContentControl> contentControls;

    /**
     * Content observer of selection
     */
    private final ChangeObserver changeObserver = new ChangeObserver() {
        @Override
        public void onChangeRequest(ChangeEvent2 event) {
            // A change of the selection-type property rebuilds the menu, so its items follow the
            // newly selected cell.
            if (event.source.isSameAs(BaseControl.selectedTypeProperty)) {
                //refresh menu items
                refreshItemList();
            }
        }

        @Override
        public void onChanged(ChangeEvent event) {

        }
    };

    /**
     * Collect content controls of table
     */
    private void collectContentControls() {
        //listen for selected status changed.
        labelControl.getSelectionManager().addListener(changeObserver);

        //collect content controls of table
        List<BaseControl> children = labelControl.getChildren2().getItems();
        // Each table with children starts a fresh list. The list therefore holds the cells of the
        // last such table, and only those with a non-empty content id.
        if(children != null && !children.isEmpty()) {
            for(BaseControl baseControl : children) {
                if(baseControl instanceof TableControl) {
                    List<BaseControl> subChildren = ((TableControl) baseControl).getChildren2().getItems();
                    if(subChildren != null && !subChildren.isEmpty()) {
                        contentControls = new ArrayList<>();
                        for(BaseControl subControl : subChildren) {
                            if(subControl instanceof ContentControl) {
                                // 跳过没有contentId的内容控件
                                if(!StringUtils.isEmpty(((ContentControl) subControl).getContentId()))
                                    contentControls.add((ContentControl) subControl);
                            }
                        }
                    }
                }
            }

            // Natural ordering of content ids puts, for example, c2 before c10, which gives the
            // fill order used by selectNextControl.
            contentControls.sort((Comparator<ContentControl>) (lhs, rhs) -> StringUtils.naturalCompare(lhs.getContentId(), rhs.getContentId()));
        }
    }

    /**
     * 将当前页面选中的内容控件切换至下一个内容控件
     */
    protected void selectNextControl(ContentControl currentControl) {
        if(labelControl != null && contentControls != null && !contentControls.isEmpty()) {
            // With no current cell the first cell in content-id order is selected.
            int index = 0;
            if(currentControl != null) {
                index = contentControls.indexOf(currentControl);
                // The position is matched by content id, so a different object with the same id
                // still counts as the current cell.
                for(int i = 0; i < contentControls.size(); i++) {
                    ContentControl item = contentControls.get(i);
                    if(StringUtils.equalsNullable(item.getContentId(), currentControl.getContentId())) {
                        index = i;
                        break;
                    }
                }

                // After the last cell, or when the id is not found, selection wraps to the first
                // cell. With five cells, position 4 goes to 0 and position 2 goes to 3.
                if(index == contentControls.size() - 1 || index < 0)
                    index = 0;
                else
                    index++;
            }
            //select next content control
            labelControl.getSelectionManager().select((BaseControl) contentControls.get(index));
        }
    }

    /**
     * Initialize label view
     */
    @Override
    protected void initLabelView() {
        labelView = (LabelView) findViewById(ViewIds.labelview_label_print);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.setEditorManager(this);
        labelView.setEditable(true);
        // A template path given to launch takes precedence over the default template name.
        if (!StringUtils.isEmpty(labelFilePath)) {
            //load local label template
            labelView.loadLabelFromName(labelFilePath);
        } else {
            labelView.loadLabelFromName(defaultLabelName);
        }

        // Posted so the label state is set up only after the view has loaded the label and been
        // laid out.
        labelView.post(() -> {

            //show transparent background
            labelView.getEnvironmentManager().backgroundColor = ResourceUtils.getColor(ColorResources.transparent);

            initLabelState();

            refreshItemList();

            if(labelControl != null){
                List<BaseControl> children = labelControl.getChildren2().getItems();
                if(children != null && !children.isEmpty()) {
                    BaseControl baseControl = children.get(0);
                    if(baseControl instanceof TableControl) {
                        List<BaseControl> subChildren = ((TableControl) baseControl).getChildren2().getItems();
                        if(subChildren == null || subChildren.isEmpty())
                            return;
                        for(BaseControl subControl : subChildren) {
                            // Only cells with a content id can be selected. The first child that
                            // is not a content control stops the walk and also skips the initial
                            // selection.
                            if(subControl instanceof ContentControl) {
                                // 只有带contentId的内容控件可以选中
                                ((ContentControl) subControl).setSupportSelect(!StringUtils.isEmpty(((ContentControl) subControl).getContentId()));
                            } else
                                return;
                        }
                    }
                    // Selects the first cell, so the menu opens on the course items.
                    selectNextControl(null);
                }
            }

        });
    }

    private final int minWidth = 5, widthStep = 1000, minHeight = 5, heightStep = 1000;

    /**
     * Turns one stepper move into exactly one step of 1000. Up adds 1000, and down subtracts 1
     * then floors, e.g. 3000 → 2999 → 2000. Equal values reset to 0, and the result is kept within
     * 0..maxValue.
     */
    private int clampValue(int originalValue, int newValue, int maxValue) {
        int resultValue;
        if (originalValue < newValue) {
            resultValue = originalValue + widthStep;
        } else if (originalValue > newValue) {
            resultValue = originalValue > 0 ? originalValue - 1 : originalValue - widthStep;
        } else {
            resultValue = 0;
        }
        // Integer division floors positive values to a multiple of 1000; a negative result is
        // raised to 0 next.
        resultValue = (resultValue / widthStep) * widthStep;
        if (resultValue < 0) resultValue = 0;
        if (resultValue > maxValue) resultValue = maxValue;
        return resultValue;
    }

    /**
     * Four grade names; index 3 is the custom grade.
     */
    private List<String> gradeNames;
    /**
     * One course list per grade, parallel to gradeNames; the custom list keeps the add-course
     * placeholder at position 0.
     */
    protected List<List<String>> courseLists;
    /**
     * Content of the selected cell when the menu was last built, passed to each course row as its
     * selected value.
     */
    String selectedContent;
    /**
     * Index into gradeNames and courseLists, changed by the grade picker.
     */
    int gradeIndex = 0;

    // Current font size
    private int fontSizeIndex = 0;
    /**
     * Size in points of the first cell after snapping to the table.
     */
    private float currentFontSize;
    /**
     * Created in initLabelState; FontSizeItem and addExtraItems index into it, so it must exist
     * before the menu is built.
     */
    private FontSizes.FontSize[] fontSizes;

    private List<String> getPrimarySubjects(){
        List<String> subjects = new ArrayList<>();
        subjects.add("语文");
        subjects.add("数学");
        subjects.add("英语");
        subjects.add("体育");
        subjects.add("音乐");
        subjects.add("美术");
        subjects.add("自然");
        subjects.add("科学");
        subjects.add("综合实践");
        subjects.add("信息技术");
        subjects.add("品德与社会");
        return subjects;
    }

    private List<String> getMiddleSubjects(){
        List<String> subjects = new ArrayList<>();
        subjects.add("语文");
        subjects.add("数学");
        subjects.add("英语");
        subjects.add("体育");
        subjects.add("音乐");
        subjects.add("美术");
        subjects.add("生物");
        subjects.add("地理");
        subjects.add("历史");
        subjects.add("化学");
        subjects.add("物理");
        subjects.add("信息技术");
        subjects.add("思想品德");
        return subjects;
    }

    private List<String> getHighSubjects(){
        List<String> subjects = new ArrayList<>();
        subjects.add("语文");
        subjects.add("数学");
        subjects.add("英语");
        subjects.add("体育");
        subjects.add("音乐");
        subjects.add("美术");
        subjects.add("生物");
        subjects.add("地理");
        subjects.add("历史");
        subjects.add("化学");
        subjects.add("物理");
        subjects.add("信息技术");
        subjects.add("思想品德");

        return subjects;
    }

    /**
     * Fills gradeNames and courseLists, taking the lists from course.bin in the data directory
     * when it exists.
     */
    private void loadCourses() {
        gradeNames = new ArrayList<>();
        gradeNames.add("小学");
        gradeNames.add("初中");
        gradeNames.add("高中");
        gradeNames.add("自定义");

        courseLists = new ArrayList<>();

        String m = AppPaths.DATA_DIR;
        String json = "";
        String path = m + "course.bin";
        if (FileUtils.isExistingFile(path)) {
            json = FileUtils.readFileText(path);
            // The file is a JSON array of string arrays, one per grade. On a parse error, the
            // lists read before the error are kept and the rest stay missing.
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i ++) {
                    JSONArray innerArray = array.getJSONArray(i);
                    List<String> innerList = new ArrayList<>();
                    for (int j = 0; j < innerArray.length(); j ++) innerList.add(innerArray.getString(j));
                    courseLists.add(innerList);
                }
            } catch (Throwable e) {
                Log.e("PrintCourseActivity", "parse course cache error : " + e);
            }
        } else {
            // Without a cache, the three built-in grade lists plus a custom list holding only the
            // placeholder are written out, so later starts read the file.
            courseLists.add(getPrimarySubjects());
            courseLists.add(getMiddleSubjects());
            courseLists.add(getHighSubjects());
            List<String> list = new ArrayList<>();
            list.add(ResourceUtils.getString(StringIds.wd_function_add_course));
            courseLists.add(list);
            saveCourses();
        }
    }

    private void saveCourses() {
        // Writes the lists as JSON in the same array-of-arrays form that loadCourses reads.
        FileUtils.saveFileText(AppPaths.DATA_DIR + "course.bin", new Gson().toJson(courseLists));
    }

    private List<String> getSections(){
        List<String> sectionNames = new ArrayList<>();
        if (courseLists != null && courseLists.size() > gradeIndex) {
            // For the custom grade the stored placeholder at position 0 is skipped and a freshly
            // localized add-course entry is put first.
            if (gradeIndex == 3) {
                sectionNames.add(ResourceUtils.getString(StringIds.wd_function_add_course));
                List<String> customs = courseLists.get(3);
                if (customs != null && customs.size() > 1) {
                    for (int i = 1; i < customs.size(); i ++) sectionNames.add(customs.get(i));
                }
            } else {
                // Returns the stored list itself, not a copy.
                sectionNames = courseLists.get(gradeIndex);
            }
        }
        return sectionNames;
    }

    /**
     * 在字体列表中查找同名字体，返回其 fontNameL
     */
    private String resolveFontName(String fontName) {
        // Gives the fontNameL of the font-list entry whose fontName matches; when there is no
        // match, no list, or an empty name, the input is returned unchanged.
        if (!StringUtils.isEmpty(fontName)) {
            ApiResult.VersionItems fontInfos = FontManager.getFontInfos();
            if (fontInfos != null) {
                for (Object item : fontInfos.items) {
                    Font.FontInfo info = (Font.FontInfo) item;
                    if (StringUtils.equalsNullable(info.fontName, fontName)) {
                        return info.fontNameL;
                    }
                }
            }
        }
        return fontName;
    }

    /**
     * Update the layout size of zoom layout
     */
    final void updateZoomLayoutSize() {
        float labelWidth = labelControl.getWidth();
        float labelHeight = labelControl.getHeight();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // The preview area matches the label's aspect ratio across the full screen width, capped
        // at 40% of the screen height. For a 1080×2000 screen, a 70×50 label gives 771, while a
        // 50×70 label gives 1512, capped to 800.
        int width = (int) ((screenWidth * labelHeight) / labelWidth);
        double mh = screenHeight * 0.4;
        int height = width > mh ? (int) mh : width;
        ViewGroup.LayoutParams params = zoomLayout.getLayoutParams();
        params.width = screenWidth;
        params.height = height;
        zoomLayout.setLayoutParams(params);
    }

    @Override
    protected void initLabelControl() {
        labelControl = labelView.getLabelControl();
        labelControl.getManager().setDirty(false);
        labelControl.setLabelType(getLabelType());
    }

    /**
     * Initialize label state
     */
    @Override
    protected void initLabelState() {
        // collectContentControls and updateZoomLayoutSize need the label control, so nothing else
        // runs when it is null.
        initLabelControl();
        if (labelControl == null)
            return;

        //collect all of content controls
        collectContentControls();

        //update the layout size of zoom layout
        updateZoomLayoutSize();

        // The font-size table and course lists are prepared here, before initLabelView's post
        // calls refreshItemList to build the menu.
        fontSizes = FontSizes.createFontSizes();

        // Load course list
        loadCourses();

        initGapTypes();
    }

    /**
     * Get label type of content
     *
     * @return label type
     */
    @Override
    protected LabelControl.LabelType getLabelType() {
        return LabelControl.LabelType.SchoolTable;
    }

    /**
     * Check whether or not to center the label view
     *
     * @return true for center alignment, false for not
     */
    @Override
    protected boolean isLabelViewCentered() {
        return true;
    }

    /**
     * Check whether or not to show tips view
     *
     * @return true to show tips view, false to ignored
     */
    @Override
    protected boolean isTipShown() {
        return false;
    }

    /**
     * Add label size items, and course and font items for the selected content control.
     */
    @Override
    protected void addExtraItems(ItemsBuilder menuItems) {

        menuItems.beginGroup();
        menuItems.add(new WidthItem(this, null, StringIds.wdvc_printer_print_width, labelControl.getWidth(), true));
        menuItems.add(new HeightItem(this, null, StringIds.wdvc_printer_print_height, labelControl.getHeight(), true));

        menuItems.endGroup();

        // Course and font items appear only when the first selected control is one of the
        // collected cells.
        BaseControl control = labelControl.getSelectionManager().getFirst();
        if (control instanceof ContentControl) {
            ContentControl contentControl = (ContentControl) control;
            if (contentControls != null && contentControls.contains(contentControl)) {
                // Recorded before the course rows are built so they receive the selected cell's
                // current course.
                selectedContent = contentControl.getContent();
                addCourseItems(menuItems, contentControl);

                if (!StringUtils.isEmpty(contentControl.getContentId())) {

                    BaseControl.HorizontalAlignment horAlignment = BaseControl.HorizontalAlignment.Left;
                    BaseControl.VerticalAlignment verAlignment = BaseControl.VerticalAlignment.Top;
                    int autoReturnIndex = 0;
                    String fontName = "";
                    boolean isBold = false;

                    if (contentControls != null && !contentControls.isEmpty()) {
                        // The font settings shown are those of the first cell, while changes below
                        // are applied to every cell.
                        FontControl fontControl = (FontControl) contentControls.get(0);
                        autoReturnIndex = fontControl.getAutoReturnMode().ordinal();
                        fontName = fontControl.getFontName();
                        currentFontSize = fontControl.getFontHeightPoints();
                        // Snaps the size to the table; a size not in the table takes the entry at
                        // its insertion point, kept within the table.
                        fontSizeIndex = FontSizes.findIndex(currentFontSize);
                        // Example: an index of −4 means insertion point 3, so the size becomes
                        // entry 3, or the last entry if the table is shorter.
                        if (fontSizeIndex < 0) fontSizeIndex = Math.min(-fontSizeIndex - 1, fontSizes.length - 1);
                        currentFontSize = fontSizes[fontSizeIndex].size;
                        isBold = fontControl.isBold();
                        horAlignment = fontControl.getHorAlignment();
                        verAlignment = fontControl.getVerAlignment();
                    }

                    menuItems.beginGroup();
                    // AutoReturnMode
                    menuItems.add(new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_autoReturn_prop_name),
                            autoReturnIndex, Integer.valueOf(StringIds.DzLabelEditor_autoReturnMode_values)) {
                        @Override
                        protected void onValueChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                            // Choosing the current mode again changes nothing.
                            if (oldValue == newValue)
                                return;

                            // 遍历列表设置自动换行模式
                            FontControl.AutoReturnMode autoReturnMode = FontControl.AutoReturnMode.values()[newValue];
                            if (contentControls != null && !contentControls.isEmpty()) {
                                for (ContentControl item : contentControls) {
                                    if (item instanceof FontControl) {
                                        ((FontControl) item).setAutoReturnMode(autoReturnMode);
                                    }
                                }
                            }

                            // 设置选中标记
                            this.setSelectedIndex(newValue);
                        }
                    });
                    // font name and font size
                    fontName = resolveFontName(fontName);
                    menuItems.add(new FontItem(this, null, StringIds.DzLabelEditor_fontName_prop_name, fontName, true, fontName));
                    menuItems.add(new FontSizeItem());
                    // bold
                    menuItems.add(new SwitchItem(StringIds.DzLabelEditor_label_font_style_bold, isBold) {
                        @Override
                        protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                            if (contentControls != null && !contentControls.isEmpty()) {
                                for (ContentControl item : contentControls) {
                                    if (item instanceof FontControl) {
                                        ((FontControl) item).setBold(isChecked);
                                    }
                                }
                            }
                            setChecked(isChecked);
                        }
                    });
                    // horizontal text alignment items
                    List<Integer> horImages = new ArrayList<Integer>();
                    horImages.add(DrawableIds.property_font_hor_left);
                    horImages.add(DrawableIds.property_font_hor_center);
                    horImages.add(DrawableIds.property_font_hor_right);
                    List<Integer> horSelections = new ArrayList<Integer>();
                    horSelections.add(horAlignment.ordinal());
                    // The chosen position maps to the HorizontalAlignment value with that ordinal,
                    // applied to every cell.
                    menuItems.add(new SeparateImageItem(Integer.valueOf(StringIds.DzLabelEditor_horAlignment_prop_nameditor_label_font_style), horImages, horSelections) {
                        @Override
                        public void onSelectionChanged(List selections) {
                            if (selections != null && !selections.isEmpty()) {
                                int index = (Integer) selections.get(0);
                                if (contentControls != null && !contentControls.isEmpty()) {
                                    for (ContentControl item : contentControls) {
                                        item.setHorAlignment(BaseControl.HorizontalAlignment.values()[index]);
                                    }
                                }
                                setSelectedIndexes(selections);
                            }
                        }
                    });
                    // vertical text alignment items
                    List<Integer> verImages = new ArrayList<Integer>();
                    verImages.add(DrawableIds.property_font_ver_top);
                    verImages.add(DrawableIds.property_font_ver_center);
                    verImages.add(DrawableIds.property_font_ver_bottom);
                    List<Integer> verSelections = new ArrayList<Integer>();
                    verSelections.add(verAlignment.ordinal());
                    // The chosen position maps to the VerticalAlignment value with that ordinal,
                    // applied to every cell.
                    menuItems.add(new SeparateImageItem(Integer.valueOf(StringIds.DzLabelEditor_verAlignment_prop_name), verImages, verSelections) {
                        @Override
                        public void onSelectionChanged(List selections) {
                            if (selections != null && !selections.isEmpty()) {
                                int index = (Integer) selections.get(0);
                                if (contentControls != null && !contentControls.isEmpty()) {
                                    for (ContentControl item : contentControls) {
                                        item.setVerAlignment(BaseControl.VerticalAlignment.values()[index]);
                                    }
                                }
                                setSelectedIndexes(selections);
                            }
                        }
                    });
                }
                menuItems.endGroup();
            }
        }
    }

    /**
     * No preview items
     */
    @Override
    protected void addPreviewItems(ItemsBuilder menuItems) {

    }

    @Override
    public boolean onIndex(int id, Object data) {
        return false;
    }

    @Override
    public boolean selectColumn(BaseControl control, Object data, Iterable items, int index, GlobalManager2.SelectListener selectListener) {
        return false;
    }

    @Override
    public boolean selectDataColumn(BaseControl control, Object data, Iterable items, int index, GlobalManager2.SelectListener selectListener) {
        return false;
    }

    @Override
    public boolean selectImageColumn(BaseControl control, Object data, Iterable items, int index, GlobalManager2.SelectListener selectListener) {
        return false;
    }


    /**
     * Move a custom course to the top of the custom list and save the course lists.
     */
    protected void addCustomSection(String section) {
        // Only runs once the custom list exists at position 3; the file is saved either way.
        if (courseLists != null && courseLists.size() > 3 ) {
            List<String> customs = courseLists.get(3);
            // Removing an existing copy first keeps names unique and moves a reused name to the
            // front.
            customs.remove(section);
            // Trims to 20 entries, the placeholder included, before inserting, so the list holds
            // at most 21.
            if (customs.size() > 20) {
                customs.subList(20, customs.size()).clear();
            }
            // Position 1 is the top of the custom courses, since position 0 holds the placeholder.
            customs.add(1, section);
        }

        saveCourses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that collectContentControls registered on the selection manager.
        if(labelControl != null)
            labelControl.getSelectionManager().removeListener(changeObserver);
    }

    /**
     * Add items for choosing the course of the selected content control
     */
    protected void addCourseItems(ItemsBuilder menuItems, ContentControl contentControl) {

        List<String> sectionNames;

        menuItems.beginGroup();
        menuItems.add(new CourseTypeMenuItem(
                ResourceUtils.getString(StringIds.wd_function_course),
                gradeIndex, gradeNames, null) {
            @Override
            protected void onSelectionChanged(View v, int index, int value, IOSStyleView.OnChangeType changeType) {
                super.onSelectionChanged(v, index, value, changeType);
                // A new grade rebuilds the whole menu so the course rows show that grade's list.
                gradeIndex = value;
                refreshItemList();
            }
        });

        sectionNames = getSections();


        if (!sectionNames.isEmpty()) {
            final int sectionItemSize = 3;

            // Rows of three sections: 11 names give ceil(11 / 3) = 4 rows of 3, 3, 3 and 2.
            int lines = (int) Math.ceil(sectionNames.size() / Float.valueOf(sectionItemSize));

            for (int i = 0; i < lines; i++) {
                // subList views share the section list; each row gets its own slice and its row
                // number for CourseSectionItem.
                List<String> items = sectionNames.subList(i * sectionItemSize, Math.min((i + 1) * sectionItemSize, sectionNames.size()));
                menuItems.add(new CourseSectionItem(this, items, selectedContent, i));

                List<String> hints = new ArrayList<>();
                hints.add(sectionNames.get(i));
            }
        }

        // Clear course section option.
        if (contentControl != null && !StringUtils.isEmpty(contentControl.getContentId()) && !StringUtils.isEmpty(contentControl.getContent())) {
            // Shown only when the selected cell has both a content id and a course in it.
            menuItems.add(new ItemTextButton(ResourceUtils.getString(StringIds.wd_function_course_clear),
                    ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2)) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);

                    // Reads the current selection at click time rather than the cell the menu was
                    // built for.
                    BaseControl control = labelControl.getSelectionManager().getFirst();
                    if (control instanceof ContentControl) {
                        ContentControl contentControl = (ContentControl) control;
                        contentControl.setContent("");
                        selectNextControl(contentControl);
                    }
                }
            });
        }

        menuItems.endGroup();
    }


    /**
     * Writes into the first selected cell and then moves selection on, so consecutive picks fill
     * cells in content-id order.
     */
    protected void setControlContent(String content) {
        BaseControl control = labelControl.getSelectionManager().getFirst();
        if (control instanceof ContentControl) {
            ContentControl contentControl = (ContentControl) control;
            contentControl.setContent(content);
            selectNextControl(contentControl);
        }
    }


    /**
     * No event response text entry events
     */
    @Override
    public boolean setText(BaseControl control, String oldValue, TextApplier.TextCallback params) {
        return false;
    }

    /**
     * No event response to control actions
     */
    @Override
    public boolean resolveValue(BaseControl control, GlobalManager2.Consumer action) {
        return false;
    }

    /**
     * No event response to control moving
     */
    @Override
    public boolean accept(BaseControl control, GlobalManager2.SelectListener selectListener) {
        return false;
    }

    /**
     * No event response to control resizing
     */
    @Override
    public boolean clearValue(BaseControl control, GlobalManager2.SelectListener selectListener) {
        return false;
    }

    /**
     * No event response to picking image
     */
    @Override
    public void setImage(BaseControl control, Uri uri) {

    }
}
