/*
 * Edits a data-column expression for a label and previews its resolved text. In the expression,
 * column names and operators sit inside square brackets. launch stores the expression, the column
 * names and the two controls in static fields before starting the activity, so onCreate and every
 * listener read and rewrite the shared static expression. The edit page colours each bracketed
 * token, removes a token whole on backspace, and inserts tokens at the cursor from column and
 * operator buttons. Two radio buttons switch a non-swiping pager between edit and preview and
 * slide an indicator bar under the chosen button; the confirm title option returns the field's
 * text as the result.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.DzPagerAdapter;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.view.FlowLayout;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.label.formula.FormulaUtils;
import app.resources2.ColorResources;
import app.resources2.DimensionResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class AdvancedColumnDataActivity extends MyActivity {

    /**
     * Set by launch and read by formatPreview. Because it is static, it holds the value from the
     * most recent launch.
     */
    private static LabelControl labelControl;

    private static ContentControl contentControl;

    /**
     * Expression text shared by the key listener, the text watcher and the insert buttons. Each of
     * them rewrites it first and then re-renders the field from it through
     * buildSpannableExpression.
     */
    private static String expression;

    /**
     * Raw list of column names; buildColumnButtons casts each element to String and makes one
     * button per entry.
     */
    private static List columnNames;

    private TextView titleText;
    private RadioButton editRadio;
    private EditText editText;
    private TextView tipText;

    private RadioButton previewRadio;
    private TextView previewText;

    private View editPanel;
    private View previewPanel;

    private NoScrollViewPager pager;
    private View pagerBar;
    private DzPagerAdapter pagerAdapter;

    /**
     * Mode the indicator bar was last moved to. -1 means the bar has not been placed yet, so the
     * first move starts from x = 0.
     */
    private int lastMode = -1;

    /**
     * 0 is the edit page and 1 the preview page, matching the pager item indices. Because it is
     * static, the last chosen mode carries over to the next launch.
     */
    private static int currentMode = 0;

    /**
     * Width of the edit radio button, copied to the indicator bar once the container is measured.
     * switchMode moves no bar while this is still -1.
     */
    private int indicatorWidth = -1;

    private FlowLayout columnFlow;
    private FlowLayout calculationFlow;

    private void initViews() {
        {
            titleText = (TextView) findViewById(ViewIds.title_mainname);

            View iconView = (IOSImageView) findViewById(ViewIds.title_backicon_only);
            iconView.setVisibility(View.VISIBLE);
            iconView.setOnClickListener(v -> {
                onBackPressed();
            });
        }

        {
            editRadio = (RadioButton) findViewById(ViewIds.pager_radio_edit);
            editRadio.setOnClickListener(v -> {
                onEditModeClick();
            });

            previewRadio = (RadioButton) findViewById(ViewIds.pager_radio_preview);
            previewRadio.setOnClickListener(v -> {
                onPreviewModeClick();
            });

            pagerBar = findViewById(ViewIds.pager_bar);

            pager = (NoScrollViewPager) findViewById(ViewIds.temp_pager);

            DzFrameLayout dfl = (DzFrameLayout) findViewById(ViewIds.pbar_container);
            // Runs after layout, when editRadio has a real width. The bar is resized only when
            // that width changed. switchMode is then called without animation to place the bar
            // under the current mode, because earlier calls skipped that step while indicatorWidth
            // was -1.
            dfl.setOnSizeChangedListener((dfl1, newWidth, newHeight, oldWidth, oldHeight) -> {
                indicatorWidth = editRadio.getWidth();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)pagerBar.getLayoutParams();
                if (layoutParams.width != indicatorWidth) {
                    layoutParams.width = indicatorWidth;
                    pagerBar.setLayoutParams(layoutParams);

                    switchMode(currentMode, false);
                }
            });
        }

        {
            editPanel = findViewById(ViewIds.temp_panel_edit);
            editText = (EditText) editPanel.findViewById(ViewIds.et_advanced);
            // Handles backspace itself so that a bracketed token is removed whole. It rebuilds the
            // spans from the expression and looks for one that the cursor is inside or at the end
            // of. Example: expression "[a]+[b]" with cursor 3 lies in span 0..3, so "[a]" is
            // dropped, leaving "+[b]". Returning true consumes the key so the field's own delete
            // does not also run. When the expression is empty the event falls through to the
            // default handling.
            editText.setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode) {
                    int cursorPod = editText.getSelectionStart();
                    SpannableString spannableExpression = buildSpannableExpression();
                    if (spannableExpression != null) {

                        ForegroundColorSpan[] spans = spannableExpression.getSpans(0, spannableExpression.length(), ForegroundColorSpan.class);
                        for (ForegroundColorSpan span : spans) {
                            int start = spannableExpression.getSpanStart(span);
                            int end = spannableExpression.getSpanEnd(span);

                            // 游标位置在变量范围内
                            if (cursorPod > start && cursorPod <= end) {
                                if (expression != null) {
                                    // 删除变量达标符内所有字符
                                    expression = expression.substring(0, start) + expression.substring(end);
                                }
                                editText.setText(buildSpannableExpression());
                                editText.setSelection(expression.length());
                                return true;
                            }
                        }

                        if (expression != null) {
                            // With the cursor at or past the end, the last character is cut; in
                            // the middle, the character just before the cursor is cut. In the
                            // first case, and after a token is removed, the cursor is moved to the
                            // end of the new text.
                            if (cursorPod >= expression.length()) {
                                expression = expression.substring(0, expression.length() - 1);
                                editText.setText(buildSpannableExpression());
                                editText.setSelection(expression.length());
                                return true;
                            } else if (cursorPod > 0) {
                                expression = expression.substring(0, cursorPod - 1) + expression.substring(cursorPod);
                                editText.setText(buildSpannableExpression());
                                editText.setSelection(expression.length());
                            }
                        }
                        return true;
                    }
                }
                return false;
            });
            // Keeps expression in step with typing. Re-setting the text fires this watcher again,
            // but the text then equals expression, so the equality check stops the recursion. The
            // cursor is put back where it was, clamped to 0..length.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String newText = s.toString();
                    if (!StringUtils.equalsNullable(expression, newText)) {
                        int cursorPod = editText.getSelectionStart();
                        expression = newText;
                        editText.setText(buildSpannableExpression());
                        editText.setSelection(Math.max(0, Math.min(cursorPod, expression.length())));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Reports the Done action and the Enter key as handled, so their default handling does
            // not run.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                return (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            });
            // If expression is null, the text is set to null, so the cursor is placed from the
            // field's own length.
            editText.setText(buildSpannableExpression());
            editText.setSelection(editText.getText().length());
            setupEditTextFocus(editText);

            tipText = (TextView) editPanel.findViewById(ViewIds.tv_advanced);

            columnFlow = editPanel.findViewById(ViewIds.fl_advanced);

            calculationFlow = editPanel.findViewById(ViewIds.fl_advanced_calculation);
        }

        {
            previewPanel = findViewById(ViewIds.temp_panel_preview);
            previewText = (TextView) previewPanel.findViewById(ViewIds.tv_advanced_preview);
        }

        {
            pagerAdapter = new DzPagerAdapter();
            pagerAdapter.addView(editPanel);
            pagerAdapter.addView(previewPanel);
            pager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Colours each "[...]" run with the base colour; the span covers both brackets. Example:
     * "[Name]x2" gives one span over 0..6. Scanning resumes after each ']'. When no ']' follows
     * the last '[', indexOf gives -1, start > end, and the loop stops, leaving that tail
     * uncoloured. Returns null for a null or empty expression.
     */
    private SpannableString buildSpannableExpression() {
        if (StringUtils.isEmpty(expression)) {
            return null;
        }
        SpannableString spannable = new SpannableString(expression);
        // 描述起始符号位置
        for (int start = expression.indexOf("[", 0); start >= 0; start = expression.indexOf("[", start)) {
            int end = expression.indexOf("]", start);
            int color = ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR);
            if (start > end) {
                break;
            }
            spannable.setSpan(new ForegroundColorSpan(color), start, end + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }
        return spannable;
    }

    /**
     * Treats an expression that lacks either bracket as a single column name and wraps it, so
     * "Name" becomes "[Name]". One with both brackets, such as "[a]+2", is left as is. It runs in
     * onCreate before the field is first filled.
     */
    private void wrapExpressionInBrackets() {
        if (StringUtils.isEmpty(expression)) {
            return;
        }
        if (!expression.contains("[") || !expression.contains("]")) {
            expression = "[" + expression + "]";
        }
    }

    private void onEditModeClick() {
        if (currentMode != 0) {
            switchMode(0, true);
        }
    }

    private void onPreviewModeClick() {
        if (currentMode != 1) {
            switchMode(1, true);
        }
    }

    /**
     * Resolves in two passes: first labelControl's own resolveText, then FormulaUtils with the
     * content control's data column and mirror indices.
     */
    private String formatPreview(String text) {
        String ret = labelControl.resolveText(text);
        return FormulaUtils.resolveText(labelControl, contentControl.getDataColumn(), ret, contentControl.getMirrorIndex(), contentControl.getIndexOfMirror());
    }

    /**
     * Reads the field rather than the static expression, because the local name shadows it.
     * Returns without doing anything if called before initViews has created the views.
     */
    private void updatePreview() {
        if (editText == null || previewText == null) {
            return;
        }
        String expression = editText.getText().toString();
        String newText = formatPreview(expression);
        previewText.setText(newText);
    }

    private void applyLabels() {
        setTitleOptionText(ResourceUtils.getString(StringIds.DzCommon_confirm));
        titleText.setText(ResourceUtils.getString(StringIds.DzLabelEditor_dataColumn_prop_name));
        tipText.setText(ResourceUtils.getString(StringIds.DzLabelEditor_dataColumn_advanced_prop_name_tip));

        editRadio.setText(StringIds.wd_advanced_column_edit_mode);
        previewRadio.setText(StringIds.wd_advanced_column_preview_mode);
    }

    /**
     * Stores every input in a static field. This must happen before the activity starts, since
     * onCreate and the listeners read these fields. The callback receives what setResultData
     * passes on confirm.
     */
    public static void launch(Context context, LabelControl labelControl, ContentControl contentControl, String expression, List columnNames, DzActivity.ActivityCallback callback) {
        AdvancedColumnDataActivity.expression = expression;
        AdvancedColumnDataActivity.columnNames = columnNames;
        AdvancedColumnDataActivity.labelControl = labelControl;
        AdvancedColumnDataActivity.contentControl = contentControl;
        DzActivity.launchActivity(AdvancedColumnDataActivity.class, context, callback);
    }

    /**
     * 设置编辑文本在焦点丢失时保持焦点并自动唤起键盘
     * @param editText 要设置的编辑文本
     */
    public static void setupEditTextFocus(final EditText editText) {
        if (editText == null) return;

        // 1. 设置焦点监听器，防止失去焦点
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The 50 ms post lets the focus change finish before focus is taken back. As a
                // result, the field regains focus and the keyboard each time another view takes
                // focus.
                if (!hasFocus) {
                    // 当编辑文本失去焦点时，重新获取焦点并唤起键盘
                    v.postDelayed(() -> {
                        v.requestFocus();
                        showKeyboard(v);
                    }, 50);
                }
            }
        });

        // 2. 初始获取焦点并显示键盘
        editText.postDelayed(() -> {
            editText.requestFocus();

            // 3. 将光标位置设置为文本末尾
            editText.setSelection(editText.getText().length());


            // 4. 显示软键盘
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * 显示软键盘
     * @param view 获取焦点的视图
     */
    private static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Moves the indicator, checks the matching radio and turns the pager. Choosing the current
     * mode again forces animate off. The bar slides from the last mode's radio left edge to the
     * new one's. With animate false it starts and ends at the target over 0 ms, so it just jumps,
     * and setFillAfter keeps it there. The bar does not move until indicatorWidth is known. The
     * preview text is refreshed only when the pager actually moves to page 1.
     */
    private void switchMode(int mode, boolean animate) {
        if (currentMode != mode) {
            currentMode = mode;
        } else {
            animate = false;
        }

        if (lastMode != currentMode && indicatorWidth > 0) {
            int startX = 0;
            if (lastMode == 1) {
                startX = previewRadio.getLeft();
            } else if (lastMode == 0) {
                startX = editRadio.getLeft();
            }

            int endX = 0;
            if (currentMode == 1) {
                endX = previewRadio.getLeft();
            } else if (currentMode == 0) {
                endX = editRadio.getLeft();
            }

            TranslateAnimation animation = new TranslateAnimation(animate ? startX : endX, endX, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(animate ? 200 : 0);
            pagerBar.startAnimation(animation);

            lastMode = currentMode;
        }

        if (mode == 1) {
            previewRadio.setChecked(true);
        } else {
            editRadio.setChecked(true);
        }

        if (pager.getCurrentItem() != mode) {
            pager.setCurrentItem(mode, animate);

            if (mode == 1) {
                updatePreview();
            }
        }
    }

    /**
     * Fills calculationFlow with four operator buttons. The shown "x" and "÷" insert "[*]" and
     * "[/]", while "+" and "-" insert themselves in brackets. The token goes in at the cursor, so
     * "[a][b]" with the cursor at 3 becomes "[a][+][b]"; the cursor is then put at the end.
     */
    private void buildOperatorButtons() {
        // 计算符号
        List<String> symbolList = new ArrayList<>();
        symbolList.add("+");
        symbolList.add("-");
        symbolList.add("x");
        symbolList.add("÷");


        LinearLayout.LayoutParams operatorLayoutParams = new LinearLayout.LayoutParams((int)ResourceUtils.getDimension(DimensionResources.sw_dp_50),(int)ResourceUtils.getDimension(DimensionResources.sw_dp_30));
        // Raw pixel margin, not a dimension resource. The same layout params object is shared by
        // all four buttons.
        int margin = 24;
        operatorLayoutParams.setMargins(margin, margin, margin, margin);


        // 计算符号
        if (calculationFlow != null) {
            calculationFlow.removeAllViews();
        }
        for (int i = 0; i < symbolList.size(); i++) {
            String symbol = symbolList.get(i);
            TextView symbolButton = new TextView(this);
            symbolButton.setText(symbol);
            symbolButton.setMaxEms(10);
            symbolButton.setTextSize(19);
            symbolButton.setSingleLine(); // 设置单行显示
            symbolButton.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            symbolButton.setTypeface(Typeface.DEFAULT_BOLD);
            symbolButton.setGravity(Gravity.CENTER);
            symbolButton.setBackgroundResource(DrawableIds.round_backgroundcolor_radius16);
            symbolButton.setBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR)));
            symbolButton.setLayoutParams(operatorLayoutParams);
            symbolButton.setOnClickListener(view -> {
                String insertSymbol;
                if (StringUtils.equalsLoose(symbol, "x")) {
                    insertSymbol = "[*]";
                } else if (StringUtils.equalsLoose(symbol, "÷")) {
                    insertSymbol = "[/]";
                } else {
                    insertSymbol = "[" + symbol + "]";
                }
                int cusorPod = editText.getSelectionStart();
                if (cusorPod < expression.length()) {
                    expression = String.format("%s%s%s", StringUtils.substringRange(expression, 0, cusorPod), insertSymbol, StringUtils.substringFrom(expression, cusorPod));
                } else {
                    expression = expression + insertSymbol;
                }
                editText.setText(buildSpannableExpression());
                editText.setSelection(expression.length());
            });
            calculationFlow.addView(symbolButton, operatorLayoutParams);
        }
    }

    /**
     * Makes one bordered button per column name in columnFlow. A tap inserts "[name]" at the
     * cursor, the same way the operator buttons do. With no names list it returns before clearing
     * the flow.
     */
    private void buildColumnButtons() {
        if (columnNames == null) {
            return;
        }

        // 列名
        LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int columnMargin = 24;
        columnLayoutParams.setMargins(36, columnMargin, 36, columnMargin);


        if (columnFlow != null) {
            columnFlow.removeAllViews();
        }
        if (!columnNames.isEmpty()) {
            for (int i = 0; i < columnNames.size(); i++) {
                String name = (String) columnNames.get(i);
                TextView button = new TextView(this);
                button.setText(name);
                button.setMaxEms(10);
                button.setTextSize(13);
                button.setSingleLine(); // 设置单行显示
                button.setBackgroundResource(DrawableIds.round_corner_border_search_item);
                button.setLayoutParams(columnLayoutParams);
                button.setOnClickListener(view -> {
                    String insertSymbol = "[" + name + "]";
                    int cusorPod = editText.getSelectionStart();
                    if (cusorPod < expression.length()) {
                        expression = String.format("%s%s%s", StringUtils.substringRange(expression, 0, cusorPod), insertSymbol, StringUtils.substringFrom(expression, cusorPod));
                    } else {
                        expression = expression + insertSymbol;
                    }
                    editText.setText(buildSpannableExpression());
                    editText.setSelection(expression.length());
                });
                columnFlow.addView(button, columnLayoutParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_advanced_column);

        // Mode from the previous launch, since currentMode is static. It is reapplied without
        // animation at the end, once the views and buttons exist.
        int mode = currentMode;

        // Must run before initViews, which puts the expression into the field.
        wrapExpressionInBrackets();

        initViews();
        applyLabels();

        // Both builders need the flow layouts and editText found by initViews.
        buildColumnButtons();
        buildOperatorButtons();

        switchMode(mode, false);
    }

    @Override
    public void onTitleOptionClick(View optionView) {
        // Returns the field's text, not the static expression, as the activity result.
        setResultData(editText.getText().toString());
        finish();
    }
}
