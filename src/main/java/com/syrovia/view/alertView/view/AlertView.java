/*
 * Builds an alert or action-sheet overlay from plain views and adds it to a container, without
 * opening a dialog window. The constructor stores texts and button labels. show builds the whole
 * view tree with createView each time and adds it full-size over the parent, and dismiss removes
 * it and notifies the dismiss listener. Button clicks go through onButtonClick, which dismisses
 * first and then reports a position: -1 for cancel, or else the index into the destructive labels
 * followed by the other labels.
 */
package com.syrovia.view.alertView.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.alertView.listener.OnDismissListener;
import com.syrovia.view.alertView.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.alert.AlertButtonAdapter;

/**
 * 仿iOS的提示框（Alert，居中）与操作表（ActionSheet，底部），显示在界面内容之上。
 * 按钮的位置：取消按钮为-1，其余按钮（先destructive后others）从0开始；点击按钮后提示框关闭。
 * （代替AlertView库的同名类。）
 */
public class AlertView {
    /**
     * ActionSheet docks at the bottom with a separate cancel box; Alert is centered and 270dp
     * wide.
     */
    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * 标题、消息与取消按钮的文字控件创建后通知调用者，以便调整其显示。
     */
    public interface AdapterListener {
        void onBindTitle(TextView text);

        void onBindMessage(TextView text);

        void onBindCancel(TextView text);
    }

    /**
     * Position reported for the cancel button and, in ActionSheet style, for a tap on the dimmed
     * area.
     */
    public static final int CANCELPOSITION = -1;
    // Alert样式下按钮（含取消）不超过此数时横向排列。
    private static final int HORIZONTAL_BUTTONS_MAXCOUNT = 2;

    private final Context context;
    private final Style style;
    private final String title;
    private final String msg;
    private final String cancel;
    /**
     * Destructive labels are kept apart so the button adapter can tell them from the rest; they
     * are also the first entries of items.
     */
    private final List<String> destructive = new ArrayList<>();
    private final List<String> items = new ArrayList<>();
    private final OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private AdapterListener adapterListener;
    /**
     * Views placed below the message; they are moved into the alert on every show.
     */
    private final List<View> extViews = new ArrayList<>();

    /**
     * Non-null from show until dismiss; isShowing also checks that it still has a parent.
     */
    private FrameLayout rootView;
    private ViewGroup parentView;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.onItemClickListener = onItemClickListener;
        if (destructive != null) {
            // Destructive labels go first: destructive {"Delete"} with others {"Copy", "Move"}
            // gives positions Delete 0, Copy 1, Move 2.
            this.destructive.addAll(Arrays.asList(destructive));
            items.addAll(this.destructive);
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
    }

    /**
     * 在消息下方加入自定义控件（如输入框）。
     */
    public AlertView addExtView(View view) {
        extViews.add(view);
        return this;
    }

    public AlertView addCustomView(View view) {
        return addExtView(view);
    }

    public AlertView addInputView(View view) {
        return addExtView(view);
    }

    public void setAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    public AlertView setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * 显示在界面（Activity）内容的最上层。
     */
    public void show() {
        // With a context that is not an Activity nothing is shown, because there is no content
        // view to attach to.
        if (context instanceof Activity) {
            show((ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    public void showOnTop() {
        show();
    }

    /**
     * 显示在指定的容器中。
     */
    public void show(ViewGroup parent) {
        // A second show while visible is ignored, so the overlay is never added twice.
        if (isShowing() || parent == null) {
            return;
        }
        parentView = parent;
        // The tree is rebuilt on each show, so ext views and an adapter listener set since the
        // last show take effect.
        rootView = createView();
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showInView(ViewGroup parent) {
        show(parent);
    }

    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        if (!isShowing()) {
            return;
        }
        // The listener runs after removal, so it already sees isShowing return false.
        parentView.removeView(rootView);
        rootView = null;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    private void onButtonClick(int position) {
        // Dismissing before the callback lets the click listener show this or another alert right
        // away.
        dismiss();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels for this context, e.g. 12dp at density 2 is 24px; the cast
        // truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private GradientDrawable roundBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        return background;
    }

    private FrameLayout createView() {
        FrameLayout root = new FrameLayout(context);
        // The full-size root is clickable so touches do not reach the views underneath; in Alert
        // style a tap outside the box does nothing.
        root.setBackgroundColor(ResourceUtils.getColor(ColorResources.bgColor_overlay));
        root.setClickable(true);
        if (style == Style.ActionSheet) {
            // 操作表点击空白处等同取消。
            root.setOnClickListener(v -> onButtonClick(CANCELPOSITION));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Clickable content consumes taps on the box itself, so they do not fall through to the
        // root's cancel listener.
        content.setClickable(true);
        FrameLayout.LayoutParams contentParams;
        if (style == Style.Alert) {
            contentParams = new FrameLayout.LayoutParams(dp(270), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            contentParams.setMargins(dp(10), 0, dp(10), dp(10));
        }
        root.addView(content, contentParams);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackground(roundBackground());
        content.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleView = addText(body, title, ColorResources.textColor_alert_title, 17);
        if (titleView != null && adapterListener != null) {
            adapterListener.onBindTitle(titleView);
        }
        TextView msgView = addText(body, msg, ColorResources.textColor_alert_msg, 14);
        if (msgView != null && adapterListener != null) {
            adapterListener.onBindMessage(msgView);
        }
        for (View extView : extViews) {
            // A view can have only one parent, so an ext view still held by an earlier tree is
            // detached first.
            if (extView.getParent() instanceof ViewGroup) {
                ((ViewGroup) extView.getParent()).removeView(extView);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(16), dp(4), dp(16), dp(4));
            body.addView(extView, params);
        }

        List<String> buttons = new ArrayList<>(items);
        // Positions run parallel to buttons, so each button reports its index in items even after
        // the cancel label is inserted.
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            positions.add(i);
        }
        // True when a title, message or ext view sits above the buttons; it is passed to the
        // adapter as dividerOnFirst.
        boolean hasHeader = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(msg) || !extViews.isEmpty();
        if (style == Style.Alert) {
            // Cancel counts toward the limit: one item plus cancel is 2 and goes side by side,
            // while two items plus cancel is 3 and stacks vertically.
            boolean horizontal = buttons.size() + (cancel != null ? 1 : 0) <= HORIZONTAL_BUTTONS_MAXCOUNT;
            if (cancel != null) {
                // 横向排列时取消按钮在最左边，纵向排列时在最下面。
                buttons.add(horizontal ? 0 : buttons.size(), cancel);
                // Items ["OK"] with cancel "Cancel" become buttons ["Cancel", "OK"] with positions
                // [-1, 0].
                positions.add(horizontal ? 0 : positions.size(), CANCELPOSITION);
            }
            addButtons(body, buttons, positions, horizontal, hasHeader);
        } else {
            // Action sheets always stack their buttons, and the cancel label is not among them.
            addButtons(body, buttons, positions, false, hasHeader);
            if (cancel != null) {
                TextView cancelView = new TextView(context);
                cancelView.setText(cancel);
                cancelView.setGravity(Gravity.CENTER);
                cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                cancelView.setTextColor(ResourceUtils.getColor(ColorResources.textColor_alert_button_others));
                cancelView.setBackground(roundBackground());
                cancelView.setOnClickListener(v -> onButtonClick(CANCELPOSITION));
                if (adapterListener != null) {
                    adapterListener.onBindCancel(cancelView);
                }
                // Cancel sits in its own rounded 52dp box, 8dp below the body and outside the
                // button list.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
                params.topMargin = dp(8);
                content.addView(cancelView, params);
            }
        }
        return root;
    }

    private TextView addText(LinearLayout parent, String text, int colorId, int sizeSp) {
        // Empty or null text adds no view and returns null, so no bind callback runs for it.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(ResourceUtils.getColor(colorId));
        view.setPadding(dp(16), dp(12), dp(16), 0);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void addButtons(LinearLayout parent, List<String> buttons, final List<Integer> positions, boolean horizontal, boolean dividerOnFirst) {
        // With no buttons no row is added, so no extra padding appears below the text.
        if (buttons.isEmpty()) {
            return;
        }
        AlertButtonAdapter adapter = new AlertButtonAdapter(buttons, destructive, dividerOnFirst) {
        };
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        row.setPadding(0, dp(12), 0, 0);
        for (int i = 0; i < buttons.size(); i++) {
            // Each index gets a fresh view, since no view is recycled here.
            View button = adapter.getView(i, null, row);
            final int position = positions.get(i);
            button.setOnClickListener(v -> onButtonClick(position));
            // A cancel label inside the button list also gets onBindCancel, with its TextView
            // found by id.
            if (position == CANCELPOSITION && adapterListener != null) {
                adapterListener.onBindCancel((TextView) button.findViewById(ViewIds.tvAlert));
            }
            // Side by side, zero width with weight 1 gives each button an equal share of the row.
            LinearLayout.LayoutParams params = horizontal
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.addView(button, params);
        }
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
