/*
 * Anchored settings popup with eight selectable entries, shown over a dimming mask. The
 * constructor builds a focusable PopupWindow sized from the screen and binds each entry to close
 * the popup and report its index. show adds the mask to the activity's content view and computes
 * an on-screen position next to the anchor. The dismiss listener removes the mask however the
 * popup closes, so show and dismiss can be repeated.
 */
package app.group.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrovia.view.TitleBarHelper;

import app.resources2.ViewIds;
import app.resources2.LayoutRes;

public class SettingPopup {
    private final PopupWindow popupWindow;
    private final SettingPopupListener listener;
    private final boolean alignRight;
    private final View anchorView;
    private View maskView;
    private ViewGroup maskParent;

    public SettingPopup(Context context, View anchorView, boolean alignRight, SettingPopupListener listener) {
        this.anchorView = anchorView;
        this.alignRight = alignRight;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(
                LayoutRes.layout_label_setting_popup_view, null, false);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The window is 40% of screen width and 50% of screen height, e.g. 432 x 1170 px on a 1080
        // x 2340 screen.
        popupWindow = new PopupWindow(view, (int) (screenWidth * 0.4), (int) (screenHeight * 0.5), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x01000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(this::removeMaskView);
        bindItemClicks(view);
    }

    private void addMaskView(Context context) {
        // At most one mask exists at a time, and none is added unless the context is an Activity
        // with a content view.
        if (maskView != null || !(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) return;
        maskParent = contentView;
        maskView = new View(context);
        maskView.setBackgroundColor(0x80000000);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(lp);
        // The mask covers the whole content view in half-opacity black, and tapping it closes the
        // popup.
        maskView.setOnClickListener(v -> dismiss());
        contentView.addView(maskView);
    }

    private void bindItemClicks(View view) {
        // Position in this array is the index reported to the listener; entries missing from the
        // layout are skipped without shifting later indices.
        int[] itemIds = {
                ViewIds.setting_popup_item_1, ViewIds.setting_popup_item_2, ViewIds.setting_popup_item_3,
                ViewIds.setting_popup_item_4, ViewIds.setting_popup_item_5, ViewIds.setting_popup_item_6,
                ViewIds.setting_popup_item_7, ViewIds.setting_popup_item_8
        };
        for (int i = 0; i < itemIds.length; i++) {
            LinearLayout item = view.findViewById(itemIds[i]);
            if (item != null) {
                int finalI = i;
                item.setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onItemSelected(finalI);
                    }
                });
            }
        }
    }

    private void removeMaskView() {
        if (maskView != null && maskParent != null) {
            maskParent.removeView(maskView);
        }
        maskView = null;
        maskParent = null;
    }

    /**
     * Dismissing a visible popup triggers the dismiss listener, which removes the mask; otherwise
     * the mask is removed directly.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            removeMaskView();
        }
    }

    public void show() {
        if (anchorView == null || popupWindow == null || popupWindow.isShowing()) return;
        Context context = anchorView.getContext();
        addMaskView(context);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorX = location[0];
        int anchorY = location[1];
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = TitleBarHelper.getStatusBarHeight(context);
        int navigationBarHeight = TitleBarHelper.getNavigationBarHeight(context);
        // safeHeight excludes the navigation bar, and the status bar height is the top limit used
        // below.
        int safeHeight = screenHeight - navigationBarHeight;
        int popupWidth = popupWindow.getWidth();
        int popupHeight = popupWindow.getHeight();
        int offsetX;
        int offsetY;

        // Place the popup beside or below the anchor, keeping it on screen
        if (alignRight) {
            // Right alignment starts beside the anchor's right edge at its top and flips to the
            // left side on overflow: with screen width 1080, anchor x 800, anchor width 100 and
            // popup width 432, 1332 > 1080, so x becomes 368.
            offsetX = anchorX + anchorWidth;
            offsetY = anchorY;
            if (offsetX + popupWidth > screenWidth) {
                offsetX = anchorX - popupWidth;
                if (offsetX < 0) {
                    offsetX = 0;
                }
            }
        } else {
            offsetX = anchorX;
            offsetY = anchorY + anchorHeight;
        }
        // Vertically the popup tries its first spot, then above, then flush with safeHeight, then
        // shrinks; e.g. safeHeight 2200, status bar 80, popup 1170, anchor at y 1000 height 100
        // below: 2270 overflows, 1000 - 1170 = -170 is above the bar, so y = 2200 - 1170 = 1030.
        if (offsetY + popupHeight > safeHeight) {
            offsetY = anchorY - popupHeight;
            if (offsetY < statusBarHeight) {
                offsetY = safeHeight - popupHeight;
                if (offsetY < statusBarHeight) {
                    // The reduced height stays on the window for later shows.
                    popupWindow.setHeight(safeHeight - statusBarHeight);
                    offsetY = statusBarHeight;
                }
            }
        }
        // These final horizontal clamps also cover the below-anchor case, which has no flip.
        if (offsetX + popupWidth > screenWidth) {
            offsetX = screenWidth - popupWidth;
        }
        if (offsetX < 0) {
            offsetX = 0;
        }
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, offsetX, offsetY);
    }

    public interface SettingPopupListener {
        /**
         * 选项被点击时的回调
         * @param index 选项索引（0-7）
         */
        void onItemSelected(int index);
    }
}
