/*
 * Small popup offering two actions, edit and delete. The constructor inflates the popup layout,
 * labels both entries from string resources, and wires each one to close the popup and then report
 * its index to the listener, which may be null. Callers open it through showBeside, which sizes
 * the window from the screen width before placing it up and to the right of an anchor view.
 */
package app.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceUtils;

import app.resources2.ViewIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;

public class GroupMorePopup extends PopupWindow {
    private final Context context;

    public GroupMorePopup(Context context, GroupMoreListener listener) {
        super(context);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(LayoutRes.layout_more_group_popup_view, null);

        AutoScaleTextView editView = view.findViewById(ViewIds.setting_group_edit);
        editView.setText(ResourceUtils.getString(StringIds.DzCommon_edit));
        editView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onItemSelected(0);
            }
        });

        AutoScaleTextView deleteView = view.findViewById(ViewIds.setting_group_delete);
        deleteView.setText(ResourceUtils.getString(StringIds.DzCommon_delete));
        deleteView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onItemSelected(1);
            }
        });
        setContentView(view);
    }

    /**
     * Both dimensions derive from the screen width: on a 1080 px wide screen the popup is 540 x
     * 324 px.
     */
    private void applySize() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.5);
        int height = (int) (displayMetrics.widthPixels * 0.3);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * applySize must run first because the vertical position uses getHeight(); with the anchor at
     * (100, 800), anchor width 60 and popup height 324, the popup's top-left lands at (160, 476),
     * so its bottom meets the anchor's top.
     */
    public void showBeside(View anchorView) {
        applySize();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        int anchorX = location[0] + anchorView.getWidth();
        int anchorY = location[1] - getHeight();
        showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorX, anchorY);
    }

    public interface GroupMoreListener {
        /**
         * 选项被点击时的回调
         * @param index 选项索引（0 编辑，1 删除）
         */
        void onItemSelected(int index);
    }
}
