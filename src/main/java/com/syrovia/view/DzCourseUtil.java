/*
 * Shows a non-cancelable, centered dialog that lists course update entries, each a category title
 * over bullet lines. showUpdateCourse sets the dialog layout, sizes the window from the display
 * and fills its ListView through CourseItemAdapter. It also wires the confirm button to close the
 * dialog and then call OnClickListener.onConfirm. CourseItemAdapter turns each
 * DzUpdateCourseItemObj into a title from getUpdateCourseItemType plus a text of bullets. The most
 * recently created dialog is kept in mAlertDialog, and both the confirm handler and dismiss() act
 * on that field.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.common.DzArrays;

import java.util.List;

public class DzCourseUtil {

    /**
     * Filled only by the three-argument constructor; the no-argument constructor leaves these null
     * for showUpdateCourse() to pass on.
     */
    private Activity mActivity;
    private List<DzUpdateCourseItemObj> mItemObjList;
    private OnClickListener mOnClickListener;
    /**
     * Replaced on every showUpdateCourse call, so it always refers to the dialog created last.
     */
    private AlertDialog mAlertDialog;

    public interface OnClickListener {
        void onConfirm();
    }

    /**
     * Inner, non-static adapter because getView calls the outer getUpdateCourseItemType to turn
     * each item's type into its title text.
     */
    public class CourseItemAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
        /**
         * Kept by reference, not copied, so later edits to the caller's list show up after the
         * list view refreshes.
         */
        List<DzUpdateCourseItemObj> itemObjList;

        CourseItemAdapter(Context context, List<DzUpdateCourseItemObj> itemObjList) {
            this.layoutInflater = LayoutInflater.from(context);
            this.itemObjList = itemObjList;
        }

        @Override
        public int getCount() {
            return itemObjList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemObjList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles the row view: a new row is inflated and its two TextViews are cached in a
            // ViewHolder tag, while a reused row gets them back from the tag.
            ViewHolder holder = null;
            //首先判断是否有缓存
            if (convertView == null) {
                //使用自己定义的布局文件作为layout
                convertView = layoutInflater.inflate(com.syrovia.common.R.layout.list_item_course, null);
                holder = new ViewHolder();
                //初始化标题
                holder.tvTitle = (TextView) convertView.findViewById(com.syrovia.common.R.id.tv_title);
                //初始化内容
                holder.tvValue = (TextView) convertView.findViewById(com.syrovia.common.R.id.tv_value);
                //通过setTag将convertView与holder关联
                convertView.setTag(holder);
            } else {
                //通过getTag将convertView与holder关联
                holder = (ViewHolder) convertView.getTag();
            }
            // Both texts are cleared first because a recycled row still holds the previous item's
            // text, and the append calls below would add to it.
            holder.tvTitle.setText("");
            holder.tvValue.setText("");
            DzUpdateCourseItemObj updateCourseItemObj = itemObjList.get(position);
            // The title comes from the item type; a null type makes the switch in
            // getUpdateCourseItemType throw NullPointerException.
            holder.tvTitle.setText(getUpdateCourseItemType(updateCourseItemObj.updateCourseItemType));
            List<String> updateCourseItemValueList = updateCourseItemObj.updateCourseItemValueList;
            // Each value becomes a bullet line, and only the last one is left without a newline.
            // For example, ["a", "b"] gives "•a\n•b".
            for(String value : updateCourseItemValueList){
                holder.tvValue.append("•");
                holder.tvValue.append(value);
                if(updateCourseItemValueList.indexOf(value) != updateCourseItemValueList.size() - 1){
                    holder.tvValue.append("\n");
                }
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;
            public TextView tvValue;
        }
    }

    /**
     * Leaves every field null, so only the three-argument showUpdateCourse is of use on an
     * instance built this way.
     */
    public DzCourseUtil() {

    }

    public DzCourseUtil(Activity activity, List<DzUpdateCourseItemObj> itemObjList, OnClickListener onClickListener) {
        mActivity = activity;
        mItemObjList = itemObjList;
        mOnClickListener = onClickListener;
    }

    /**
     * Shows the dialog with the values saved by the three-argument constructor.
     */
    public void showUpdateCourse() {
        showUpdateCourse(mActivity, mItemObjList, mOnClickListener);
    }

    public void showUpdateCourse(final Activity activity, List<DzUpdateCourseItemObj> itemObjList, final OnClickListener onClickListener) {
        // setCancelable(false) blocks back-press and outside-touch dismissal, so the dialog closes
        // only through the confirm button or dismiss().
        mAlertDialog = new AlertDialog.Builder(activity).create();
        mAlertDialog.setCancelable(false);
        // show() runs before setContentView so the dialog has already built its own content; the
        // custom layout set afterwards replaces it.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        // If the dialog has no window, nothing below runs and the shown dialog keeps its default
        // empty content.
        if (window != null) {
            // 设置布局文件
            window.setContentView(com.syrovia.common.R.layout.layout_dialog_course);
            // 设置弹框背景
            window.setBackgroundDrawableResource(com.syrovia.common.R.drawable.shape_dialog_course);

            // The window is sized relative to the display. For example, 1080×1920 gives 918
            // (0.85×1080) by 1152 (0.6×1920), with the fractions truncated to int.
            WindowManager.LayoutParams params = window.getAttributes();
            // 获取屏幕尺寸
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            params.width = (int) (width * 0.85);
            params.height = (int) (height * 0.6);
            window.setAttributes(params);
            // 设置居中
            window.setGravity(Gravity.CENTER);

            // 获取列表
            ListView courseItemList = (ListView) window.findViewById(com.syrovia.common.R.id.courseItemList);
            // 获取按钮
            TextView tvOK = (TextView) window.findViewById(com.syrovia.common.R.id.tv_confirm);
            // 设置列表适配器
            if (!DzArrays.isEmptyCollection(itemObjList)) {
                // An empty list gets no adapter, so the ListView stays blank while the confirm
                // button still works.
                courseItemList.setAdapter(new CourseItemAdapter(activity, itemObjList));
            }
            // Without a confirm button no listener is bound, and the dialog can then be closed
            // only through dismiss().
            if (tvOK != null) {
                // 为按钮绑定点击事件监听器
                tvOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler reads the mAlertDialog field rather than a local, so it
                        // dismisses whichever dialog was created last. The dialog is closed before
                        // onConfirm runs.
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        if (onClickListener != null) {
                            onClickListener.onConfirm();
                        }
                    }
                });
            }
        }
    }

    /**
     * Safe to call before any dialog exists, and again after it is closed.
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * One dialog row: a category plus the texts shown as its bullets. The fields are
     * package-visible because the adapter reads them directly.
     */
    public static class DzUpdateCourseItemObj {
        DzUpdateCourseItemType updateCourseItemType;
        List<String> updateCourseItemValueList;

        public DzUpdateCourseItemObj() {

        }

        /**
         * Both references are stored as given. The value list must be non-null before the row is
         * drawn, because getView iterates it.
         */
        public DzUpdateCourseItemObj(DzUpdateCourseItemType updateCourseItemType, List<String> updateCourseItemValueList) {
            this.updateCourseItemType = updateCourseItemType;
            this.updateCourseItemValueList = updateCourseItemValueList;
        }

        public DzUpdateCourseItemType getUpdateCourseItemType() {
            return updateCourseItemType;
        }

        public void setUpdateCourseItemType(DzUpdateCourseItemType updateCourseItemType) {
            this.updateCourseItemType = updateCourseItemType;
        }

        public List<String> getUpdateCourseItemValueList() {
            return updateCourseItemValueList;
        }

        public void setUpdateCourseItemValueList(List<String> updateCourseItemValueList) {
            this.updateCourseItemValueList = updateCourseItemValueList;
        }
    }

    /**
     * Each constant maps to one localized title in getUpdateCourseItemType; Remove uses the delete
     * string and Optimize the optimization string.
     */
    public enum DzUpdateCourseItemType {
        DzUpdateCourseItemTypeNew, DzUpdateCourseItemTypeModify, DzUpdateCourseItemTypeRemove, DzUpdateCourseItemTypeOptimize, DzUpdateCourseItemTypeFixBug, DzUpdateCourseItemTypeOther,
    }

    /**
     * Looks up the title string for a type through ResourceUtils. An unmatched type falls to
     * default and returns the empty string.
     */
    private String getUpdateCourseItemType(DzUpdateCourseItemType courseItemType){
        String itemType = "";
        switch (courseItemType) {
            case DzUpdateCourseItemTypeNew:
                itemType = ResourceUtils.getString(com.syrovia.common.R.string.DzCommon_new);
                break;
            case DzUpdateCourseItemTypeModify:
                itemType = ResourceUtils.getString(com.syrovia.common.R.string.DzCommon_modify);
                break;
            case DzUpdateCourseItemTypeOptimize:
                itemType = ResourceUtils.getString(com.syrovia.common.R.string.DzCommon_optimization);
                break;
            case DzUpdateCourseItemTypeRemove:
                itemType = ResourceUtils.getString(com.syrovia.common.R.string.DzCommon_delete);
                break;
            case DzUpdateCourseItemTypeFixBug:
                itemType = ResourceUtils.getString(com.syrovia.common.R.string.DzCommon_fix);
                break;
            case DzUpdateCourseItemTypeOther:
                itemType = ResourceUtils.getString(com.syrovia.common.R.string.DzCommon_other);
                break;
            default:break;
        }
        return itemType;
    }
}
