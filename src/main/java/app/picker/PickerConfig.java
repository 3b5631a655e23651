/*
 * Holds the public style and behavior settings for a wheel picker. The constructor fills in
 * defaults, and callers can then read or overwrite each field directly. The constructor's type
 * argument only chooses between the options layout and the time layout; every other default is the
 * same for both.
 */
package app.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.resources2.LayoutRes;
import com.syrovia.view.wheelView.view.WheelView;

import text.layout.callback.LayoutCallback;

/**
 * 选择器配置管理类
 *  功能：管理选择器的所有显示样式配置
 *
 * 主要配置项：
 * 1. 文字颜色、大小配置
 * 2. 背景颜色配置
 * 3. 间距样式配置
 * 4. 回调函数配置
 * 5. 视图样式配置
 */
public class PickerConfig {
    // ================== 文字颜色配置 ==================
    public int textColorSubmit;     // 确定按钮文字颜色
    /**
     * Both button colors default to the same opaque blue, 0xFF057DFF, in ARGB.
     */
    public int textColorCancel;     // 取消按钮文字颜色

    // ================== 对话框配置 ==================
    public boolean isDialog;        // 是否为对话框模式

    // ================== 上下文配置 ==================
    public Context context;         // 应用上下文
    /**
     * Set only by the constructor: type 1 gives the options layout, and any other type gives the
     * time layout.
     */
    public int layoutRes;          // 布局文件ID

    // ================== 视图配置 ==================
    public ViewGroup parentView;    // 父视图容器
    /**
     * The constructor leaves it null.
     */
    public LayoutCallback optionsSelectListener;  // 布局回调

    // ================== 点击监听器 ==================
    public View.OnClickListener clickListener;

    // ================== 选中项配置 ==================
    public int option1;            // 第一列选中项
    /**
     * The constructor does not set the selection indices or horizontal offsets, so they start at
     * Java's default of 0, and the three labels start as null.
     */
    public int option2;            // 第二列选中项
    public int option3;            // 第三列选中项
    public int xOffset1;           // 第一列横向偏移
    public int xOffset2;           // 第二列横向偏移
    public int xOffset3;           // 第三列横向偏移
    public String label1;          // 第一列标签
    public String label2;          // 第二列标签
    public String label3;          // 第三列标签

    // ================== 显示控制配置 ==================
    public boolean isVisibleDivider;           // 是否显示分隔线
    public boolean isCenterLabel;         // 是否显示中心标签
    /**
     * The button and title texts are not set by the constructor and start as null.
     */
    public String sumText;                   // 确定按钮文字
    public String cancelText;                 // 取消按钮文字
    public String titleText;                  // 标题文字
    public boolean isResetSelectedContent;     // 是否重置选中内容
    public boolean isRestoreItem;          // 是否恢复选中项
    public boolean isAlignCenter;          // 是否居中对齐
    public boolean[] visibleMode;          // 显示模式数组
    /**
     * Starts false and is not changed anywhere in this class.
     */
    public boolean isCreate;            // 是否创建完成
    public boolean isLunarCalendar;     // 是否使用农历
    public int textGravity;           // 文字对齐方式
    public int dividerColor;          // 分隔线颜色
    public int backgroundColor;       // 背景颜色
    public int wheelBackgroundColor;           // 滚轮背景颜色
    public int titleBackgroundColor;         // 标题背景颜色

    // ================== 滚轮样式配置 ==================
    public boolean isLooping;     // 是否支持循环滚动
    public float lineSpacingMultiplier; // 行间距倍数
    public Typeface typeface;   // 字体类型
    public int textSize;         // 文字大小
    public int titleSize;       // 标题文字大小
    public int titleColor;      // 标题文字颜色
    public int sumSize;       // 按钮文字大小
    public int submitTextSize;  // 确定按钮文字大小
    public int cancelTextSize;  // 取消按钮文字大小
    public int textColorOut;   // 外部文字颜色
    /**
     * Defaults to FILL in the constructor.
     */
    public WheelView.DividerType dividerType;//分隔线类型
    public int textColorCenter;   // 中心文字颜色

    /**
     * 构造函数
     * @param type 配置类型：1-选项配置，其他-时间配置
     */
    public PickerConfig(int type) {
        // 初始化基本配置
        isDialog = false;
        isVisibleDivider = false;
        isCenterLabel = false;
        isResetSelectedContent = false;
        isRestoreItem = false;
        // Six flags: the first three true and the last three false. Each instance gets its own
        // array, so changing one config's flags does not affect another's.
        visibleMode = new boolean[]{true, true, true, false, false, false};
        isCreate = false;
        isLunarCalendar = false;

        // 初始化样式配置
        textGravity = Gravity.CENTER;
        // All colors are ARGB ints with full alpha. Both buttons share one blue, titles are black,
        // and the title strip is a light grey.
        textColorSubmit = 0xFF057DFF;
        textColorCancel = 0xFF057DFF;
        titleColor = 0xFF000000;
        wheelBackgroundColor = 0xFFFFFFFF;
        titleBackgroundColor = 0xFFF5F5F5;
        // The three button size fields all default to 17, one below the 18 used below for the
        // title and wheel text.
        sumSize = 17;
        submitTextSize = 17;
        cancelTextSize = 17;

        // 初始化滚轮配置
        titleSize = 18;
        textSize = 18;
        textColorOut = 0xFFA8A8A8;
        textColorCenter = 0xFF2A2A2A;
        dividerColor = 0xFFD5D5D5;
        backgroundColor = 0xFFFFFFFF;
        // Defaults the wheel to a 1.6 spacing multiplier and looping enabled.
        lineSpacingMultiplier = 1.6f;
        isLooping = true;
        isAlignCenter = false;
        // Wheel text uses the monospace system typeface unless a caller replaces it.
        typeface = Typeface.MONOSPACE;
        dividerType = WheelView.DividerType.FILL;
        // 根据类型设置不同的布局
        if (type == 1) {
            layoutRes = LayoutRes.pickerview_options;
        } else {
            layoutRes = LayoutRes.pickerview_time;
        }
    }
}
