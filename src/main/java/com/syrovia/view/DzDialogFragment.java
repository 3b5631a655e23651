/*
 * Builds a framed dialog whose body is a child fragment supplied by a subclass. The subclass picks
 * the layout and window gravity through the style code, and the title, button text, colours and
 * divider lines through overridable hooks. onCreateView inflates the layout, caches the title and
 * button views in fields, applies the hooks, then adds the child fragment into the content
 * container. onStart sizes and places the window, and onDestroyView clears the cached views. The
 * show, dismiss and safeShow methods skip or absorb the state-loss cases of fragment transactions.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovia.common.DzLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import app.resources2.LayoutRes;

public abstract class DzDialogFragment extends DialogFragment {

    /**
     * Placement styles, each paired with the int code that dialogStyle() returns.
     */
    public enum DialogStyle {
        Center(0),
        Bottom(1),
        Top(2);

        private final int value;
        DialogStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a code back to a style by a linear scan; an unknown code such as 5 falls back to
         * Center rather than failing.
         */
        public static DialogStyle fromValue(int value) {
            for (DialogStyle s : DialogStyle.values()) {
                if (s.value == value) return s;
            }
            return Center;
        }
    }

    //============================================================
    // 子类可覆写的方法
    //============================================================

    protected int dialogStyle() { return DialogStyle.Center.getValue(); }

    /**
     * Default hooks. Subclasses override them to change behaviour, and the view setup reads them
     * while building the layout.
     */
    protected boolean isCancelableOnTouchOutside() { return true; }
    protected float getWidthRatio() { return 0.8f; }
    /**
     * A ratio of 0 makes onStart use WRAP_CONTENT for the height instead of a fraction of the
     * screen height.
     */
    protected float getHeightRatio() { return 0.0f; } // 0 表示自适应

    /**
     * A null or empty title makes setupTitle hide the title view.
     */
    protected String getTitle() { return null; }
    protected int getTitleColor() { return ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR); }

    /**
     * With null confirm text, setupButtons hides the confirm button and the gap view, so only
     * cancel shows by default.
     */
    protected String getConfirmButtonText() { return null; }
    protected String getCancelButtonText() { return getString(StringResources.DzCommon_cancel); }
    protected int getConfirmButtonColor() { return ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2); }
    protected int getCancelButtonColor() { return ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR); }
    protected boolean isCancelButtonVisible() { return true; }
    protected boolean isConfirmButtonVisible() { return true; }

    /**
     * Both buttons close the dialog unless a subclass overrides these handlers.
     */
    protected void onConfirmClick() { dismiss(); }
    protected void onCancelClick() { dismiss(); }

    protected boolean shownTopLine() { return false; }
    protected boolean shownBottomLine() { return false; }

    /** 子 Fragment，由子类提供 */
    protected abstract Fragment getFragment();

    //============================================================
    // 生命周期
    //============================================================

    private AutoScaleTextView btnConfirm, btnCancel;
    /**
     * Cached views, valid only between onCreateView and onDestroyView; the setters below do
     * nothing while these are null.
     */
    private AutoScaleTextView tvTitle;

    /**
     * Translates the style code into window gravity, so an unknown code gives CENTER.
     */
    private int getGravity() {
        DialogStyle s = DialogStyle.fromValue(dialogStyle());
        if (s == DialogStyle.Center) return Gravity.CENTER;
        if (s == DialogStyle.Bottom) return Gravity.BOTTOM;
        return Gravity.TOP;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title feature is requested before any content is set. The transparent background
        // lets the inflated layout draw its own frame.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window w = dialog.getWindow();
        if (w != null) {
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are bound first because the later steps read the cached fields. The child fragment
        // is added last, after the container exists in the returned root.
        View root = createContentView(inflater, container);

        // 绑定控件
        bindViews(root);

        // 标题
        setupTitle(root);

        // 上下线（如果布局里有就控制显隐）
        setupLines(root);

        // 按钮
        setupButtons(root);

        // 子 Fragment 填充到 container_content
        addContentFragment();

        return root;
    }

    /**
     * Chooses the base layout by style. The final else is reached only if fromValue returns
     * something other than the three styles.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        DialogStyle s = DialogStyle.fromValue(dialogStyle());
        if (s == DialogStyle.Center) {
            return inflater.inflate(LayoutRes.dialog_base_with_center, container, false);
        } else if (s == DialogStyle.Bottom) {
            return inflater.inflate(LayoutRes.dialog_base_with_bottom, container, false);
        } else if (s == DialogStyle.Top) {
            return inflater.inflate(LayoutRes.dialog_base_with_top, container, false);
        } else {
            return inflater.inflate(LayoutRes.dialog_base_with_center, container, false);
        }
    }

    /**
     * Title colour is applied here, once, while the title text and visibility are set in
     * setupTitle.
     */
    private void bindViews(View root) {
        btnCancel = root.findViewById(ViewIds.tip_dialog_left_btn);
        btnConfirm = root.findViewById(ViewIds.tip_dialog_right_btn);
        tvTitle = root.findViewById(ViewIds.tv_title);

        tvTitle.setTextColor(getTitleColor());
    }

    /**
     * Shows the title only when getTitle returns non-empty text, and otherwise removes it from the
     * layout.
     */
    private void setupTitle(View root) {
        String title = getTitle();
        if (tvTitle != null) {
            if (!StringUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Divider lines are optional in the layout, so each one is looked up and toggled only if
     * present.
     */
    private void setupLines(View root) {
        View lineTop = root.findViewById(ViewIds.line_top);
        if (lineTop != null) {
            lineTop.setVisibility(shownTopLine() ? View.VISIBLE : View.GONE);
        }
        View lineBottom = root.findViewById(ViewIds.line_bottom);
        if (lineBottom != null) {
            lineBottom.setVisibility(shownBottomLine() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each button shows only when its text is non-empty and its visibility hook is true. The gap
     * view follows the confirm button's state.
     */
    private void setupButtons(View root) {
        View viewGap = root.findViewById(ViewIds.view_gap);

        String confirm = getConfirmButtonText();
        if (!StringUtils.isEmpty(confirm) && isConfirmButtonVisible()) {
            setupButton(btnConfirm, confirm, getConfirmButtonColor(), v -> onConfirmClick());
            viewGap.setVisibility(View.VISIBLE);
        } else {
            if (btnConfirm != null) {
                btnConfirm.setVisibility(View.GONE);
            }
            viewGap.setVisibility(View.GONE);
        }

        String cancel = getCancelButtonText();
        if (!StringUtils.isEmpty(cancel) && isCancelButtonVisible()) {
            setupButton(btnCancel, cancel, getCancelButtonColor(), v -> onCancelClick());
        } else {
            if (btnCancel != null) {
                btnCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by setup and the runtime setters. Empty text hides the button, and a null button is
     * ignored.
     */
    private void setupButton(AutoScaleTextView button, String title, int color,
                             View.OnClickListener listener) {
        if (button == null) return;

        if (!StringUtils.isEmpty(title)) {
            button.setVisibility(View.VISIBLE);
            button.setText(title);
            button.setTextColor(color);
            button.setOnClickListener(listener);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * The findFragmentById check stops a second copy being added when the child manager already
     * holds a fragment in the container, for example after recreation. If state is already saved,
     * commitAllowingStateLoss is used so the add does not throw.
     */
    private void addContentFragment() {
        Fragment fragment = getFragment();
        if (fragment != null && getChildFragmentManager().findFragmentById(ViewIds.container_content) == null) {
            FragmentTransaction tx = getChildFragmentManager().beginTransaction()
                    .add(ViewIds.container_content, fragment);
            if (getChildFragmentManager().isStateSaved()) {
                tx.commitAllowingStateLoss();
            } else {
                tx.commit();
            }
        }
    }

    /**
     * The window exists by now, so size and gravity are applied here. Example: a 1080 px wide
     * screen with ratio 0.8 gives a width of 864 px, and height ratio 0 gives WRAP_CONTENT.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());

            Window window = dialog.getWindow();
            if (window != null) {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * getWidthRatio());
                int height = (getHeightRatio() == 0f)
                        ? WindowManager.LayoutParams.WRAP_CONTENT
                        : (int) (getResources().getDisplayMetrics().heightPixels * getHeightRatio());

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = getGravity();
                lp.width = width;
                lp.height = height;
                window.setAttributes(lp);
            }
        }
    }

    /**
     * Drops the cached views so the setters become no-ops while no view exists.
     */
    @Override
    public void onDestroyView() {
        tvTitle = null;
        btnCancel = null;
        btnConfirm = null;
        super.onDestroyView();
    }

    //============================================================
    // 显示 / 关闭
    //============================================================

    public void replaceFragment(Fragment fragment) {
        // Swaps the content fragment with a normal commit; a null fragment is ignored.
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(ViewIds.container_content, fragment)
                    .commit();
        }
    }

    /**
     * Updates the confirm button after creation with the current colour and click handler.
     */
    protected void setConfirmButtonText(String title) {
        setupButton(btnConfirm, title, getConfirmButtonColor(), v -> onConfirmClick());
    }

    protected void setCancelButtonText(String title) {
        setupButton(btnCancel, title, getCancelButtonColor(), v -> onCancelClick());
    }

    /**
     * Same rule as setupTitle, usable at any time while the view exists.
     */
    protected void setTitle(String title) {
        if (tvTitle != null) {
            if (!StringUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If a normal dismiss throws IllegalStateException after state is saved, the dialog is removed
     * without keeping state instead.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Returns without showing when state is saved or a fragment with this tag is already present,
     * so repeated calls with one tag show a single dialog.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // 避免重复弹出
        if (manager.isStateSaved() || manager.findFragmentByTag(tag) != null) {
            return;
        }
        super.show(manager, tag);
    }

    /**
     * Skips finishing or destroyed activities. The tag is the class's simple name, so two
     * instances of one class do not stack.
     */
    public static void safeShow(@NonNull AppCompatActivity activity,
                                @NonNull DzDialogFragment dialogFragment) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = dialogFragment.getClass().getSimpleName();

        try {
            // 尝试正常 show
            dialogFragment.show(fm, tag);
        } catch (Exception e) {
            // 兜底：用 commitAllowingStateLoss 方式挂上
            if (fm.findFragmentByTag(tag) == null) {
                // If show throws, the dialog is added directly with state loss allowed, unless one
                // with the tag is already attached, and the error is logged.
                fm.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
            }
            DzLogger.getLogger(tag).warn(e.getMessage());
        }
    }
}
