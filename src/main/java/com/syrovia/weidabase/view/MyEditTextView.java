/*
 * Wraps an EditText between an optional left icon and a clear icon, all inflated from one layout
 * into this LinearLayout. Text, focus and touch listeners keep the clear icon shown only while the
 * field is focused and holds text, and tapping the clear icon empties the field and reopens the
 * keyboard. hideInput and showInput pair the soft keyboard with focusability: after hideInput the
 * field cannot take focus until a tap on it, a tap on the clear icon or showInput makes it
 * focusable again. Both icons are sized square to this view's height once it has been laid out.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.ViewHandlers;

/**
 * 带有左侧图标和右侧清空按钮的输入框控件。
 * 此控件支持自定义文本、提示文本和背景布局。
 */
public class MyEditTextView extends LinearLayout {

    //主要内容布局容器
    private LinearLayout parentLayout;

    /**
     * Holds the left icon; hidden as a whole when setLeftIcon gets null.
     */
    private LinearLayout leftLayout;

    // 左侧图标
    private ImageView leftIcon;

    // 文本输入框
    private EditText contentEdit;

    // 清空按钮图标
    ImageView clearIcon;

    // 当输入框内容变化时的监听器
    private OnContentChangedListener contentChangedListener;

    // 用于处理搜索按钮点击事件的监听器
    private OnSearchListener searchListener;

    // 输入框的点击监听器
    private OnClickListener editClickListener;

    /**
     * 构造函数，用于通过XML创建视图时调用
     */
    public MyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化视图和布局组件
     * 装载布局文件并绑定组件与事件
     */
    private void initViews() {
        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below depend on.
        LayoutInflater.from(getContext()).inflate(Layout2.layout_input_clear, this, true);
        parentLayout = findViewById(ViewIds.ll_parent);
        leftLayout = findViewById(ViewIds.ll_left);
        leftIcon = findViewById(ViewIds.iv_left);
        contentEdit = findViewById(ViewIds.et_content);
        clearIcon = findViewById(ViewIds.iv_clear);

        // 监听文本变化事件
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hasFocus is true when this view or a child has focus. The raw length counts
                // spaces, unlike getInputText, so text of only spaces shows the icon here but
                // hides it on focus or tap.
                if (hasFocus() && s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE); // 显示清空按钮
                } else {
                    clearIcon.setVisibility(View.GONE); // 隐藏清空按钮
                }
                // Also fires for setInputText, including the empty text set by the clear icon.
                if (contentChangedListener != null) {
                    contentChangedListener.onContentChanged(); // 触发内容变化监听
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 焦点变化事件处理
        contentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (!StringUtils.isEmpty(getInputText())) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
                // Gaining focus also calls editClickListener; a tap that focuses the field reaches
                // it only here, since ACTION_UP calls it only when the field already has focus.
                if (editClickListener != null) {
                    editClickListener.onClick(v);
                }
            } else {
                // On focus loss the icon is hidden 100 ms later through HideClearIconTask on the
                // shared handler rather than at once.
                ViewHandlers.getHandler().postDelayed(new HideClearIconTask(this), 100);
            }
        });

        // 点击事件处理
        contentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focusability is restored here because hideInput turns it off; without this a tap
                // could not focus the field again.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    contentEdit.setFocusable(true);
                    contentEdit.setFocusableInTouchMode(true);
                    if (!StringUtils.isEmpty(getInputText())) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                    }
                    if (editClickListener != null && v.hasFocus()) {
                        editClickListener.onClick(v);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, placing the
                // cursor and taking focus.
                return false;
            }
        });

        // 软键盘搜索按钮点击事件
        contentEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is handled; any other action returns false for default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchListener != null) {
                    searchListener.onSearch();
                }
                // Also drops focusability, so the field stays unfocusable until tapped again.
                hideInput();
                return true;
            }
            return false;
        });

        // 清空按钮点击事件
        clearIcon.setOnClickListener(v -> {
            // Made focusable before showInput, which asks for the keyboard before setting
            // focusability itself; clearing the text also fires the content listener.
            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
            setInputText("");
            showInput();
        });
    }

    /**
     * 根据提供的宽高设置布局图标大小和内边距
     *
     * @param size
     */
    private void applyIconSize(int size) {
        // One square LayoutParams object is shared by the left container and the clear icon.
        LayoutParams params = new LayoutParams(size, size);
        leftLayout.setLayoutParams(params);
        clearIcon.setLayoutParams(params);

        // A quarter of the side on each edge leaves half for the image: for a height of 120,
        // padding is 30 and the image area 60.
        int padding = size / 4;
        leftIcon.setPadding(padding, padding, padding, padding);
        clearIcon.setPadding(padding, padding, padding, padding);
    }

    /**
     * 获取输入框中的文本内容
     *
     * @return 输入框中的文本内容
     */
    public String getInputText() {
        // Trimmed, so "  ab " returns "ab" and text of only spaces counts as empty.
        return contentEdit.getText().toString().trim();
    }

    /**
     * 隐藏输入框
     * 包括隐藏清空按钮并禁止输入框获取焦点
     */
    public void hideInput() {
        DzSoftInput.hideSoftInput(contentEdit); // 隐藏输入框
        contentEdit.setFocusable(false);
        contentEdit.setFocusableInTouchMode(false);
        clearIcon.setVisibility(GONE);
    }

    /**
     * 设置左侧图标并配置其视觉表现形式。
     *
     * @param drawable  左侧图标的资源
     * @param colorTint 图标的着色颜色
     */
    public void setLeftIcon(Drawable drawable, Integer colorTint) {
        // With null, the old image and tint stay on the hidden icon.
        if (drawable == null) {
            leftLayout.setVisibility(GONE);
            return;
        } else {
            leftLayout.setVisibility(VISIBLE);
        }
        leftIcon.setImageDrawable(drawable); // 设置图标
        // A null tint removes any earlier tint.
        leftIcon.setImageTintList(colorTint != null ? ColorStateList.valueOf(colorTint) : null); // 设置图标颜色
    }

    /**
     * 显示输入框
     * 确保输入框呈现在用户界面中并允许用户输入
     */
    public void showInput() {
        DzSoftInput.showSoftInput(contentEdit); // 显示输入框
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        // Shows the icon when there is text but never hides it.
        if (!StringUtils.isEmpty(getInputText())) {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Posted so it runs after layout, when the height is known; a height of 0 keeps the
        // inflated sizes.
        post(() -> {
            if (getHeight() > 0) {
                applyIconSize(getHeight());
            }
        });
    }

    /**
     * 设置布局的背景。
     *
     * @param drawable 布局的背景资源
     */
    public void setBgDrawable(Drawable drawable) {
        // A null drawable is ignored and the current background kept.
        if (drawable == null) return;
        parentLayout.setBackground(drawable);
        invalidate();
    }

    /**
     * 设置内容变化监听器
     *
     * @param listener 监听器
     */
    public void setContentChangedListener(OnContentChangedListener listener) {
        this.contentChangedListener = listener;
    }

    /**
     * 设置输入框的文本颜色。
     *
     * @param color 文本颜色
     */
    public void setEditTextColor(int color) {
        contentEdit.setTextColor(color);
    }

    /**
     * 设置输入框的点击事件监听器
     *
     * @param listener 监听器
     */
    public void setEditTextOnClickListener(OnClickListener listener) {
        this.editClickListener = listener;
    }

    /**
     * 设置输入框的默认提示文本。
     *
     * @param hint 提示文本
     */
    public void setHint(String hint) {
        contentEdit.setHint(hint);
    }

    /**
     * 设置输入框文本内容
     *
     * @param text 输入文本
     */
    public void setInputText(String text) {
        contentEdit.setText(text);
        // Moves the cursor to the end of the new text.
        contentEdit.setSelection(contentEdit.length());
    }

    /**
     * 设置输入框的输入类型
     *
     * @param inputType 输入类型
     */
    public void setInputType(int inputType) {
        contentEdit.setInputType(inputType);
    }

    /**
     * 设置软键盘搜索按钮点击监听器
     *
     * @param searchListener 监听器
     */
    public void setSoftSearchButtonClickListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * 接口用于监听输入框内容变化
     */
    public interface OnContentChangedListener {
        void onContentChanged();
    }

    /**
     * 接口用于监听软键盘搜索按钮点击
     */
    public interface OnSearchListener {
        void onSearch();
    }

}
