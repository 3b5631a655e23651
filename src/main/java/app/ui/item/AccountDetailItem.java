/*
 * Renders one account as a list row: an avatar on the left, the item's shown name, the account's
 * phone number as the value text, and an optional trailing arrow. initView inflates a layout only
 * when no recycled view is passed in, then rebinds every widget. It also starts a background
 * thread that runs AvatarLoadTask, which asks AvatarManager for the avatar, decodes the file it
 * gets back and posts an AvatarApplyTask to the ViewHandlers handler to set the image. Subclasses
 * can override getTextColor and getTextSize, where -1 keeps the layout's own value.
 */
package app.ui.item;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.view.ColorResources;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;

public abstract class AccountDetailItem extends ItemBase {

    private final boolean showArrow;

    public WdAccountInfo accountInfo;

    /**
     * accountInfo must be non-null, because its username is read for the superclass call before
     * anything is stored.
     */
    public AccountDetailItem(Object label, WdAccountInfo accountInfo ,Object hint, boolean showArrow) {
        super(label, accountInfo.username);
        this.accountInfo = accountInfo;
        this.showArrow = showArrow;
    }


    protected int getItemLayoutId() {
        return Layout2.layout_item_avatar_value2;
    }

    /**
     * 设置条目名称的颜色，子类需要的时候重写，返回-1则表示使用默认颜色
     *
     * @return 颜色值，或 -1表示默认颜色
     */
    public int getTextColor() {
        return (-1);
    }


    /**
     * 获取当前条目的值
     *
     * @return 条目的值
     */
    protected Object getPhone() {return accountInfo.userPhone;}


    /**
     * 获取条目值字体大小，子类需要的时候重写，返回-1则表示使用默认大小
     *
     * @return 大小，或 -1表示默认大小
     */
    public float getTextSize() {
        return -1;
    }

    /**
     * 用于初始化 View，这里用于刷新图标
     */
    @Override
    protected View initView(View viewByLayout, ViewGroup parent) {
        // A recycled view is rebound as it is, and a new one is inflated without being attached to
        // parent.
        if (viewByLayout == null) {
            int layoutId = getItemLayoutId();
            viewByLayout = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        //尝试刷新图标View
        IOSImageView listitem_icon_begin = viewByLayout.findViewById(ViewIds.listitem_icon_begin);
        // The lambda needs an effectively final reference, and viewByLayout may have been
        // reassigned above, so a final copy is taken.
        final View itemView = viewByLayout;
        listitem_icon_begin.setOnClickListener(v -> onAvatarClick(itemView));//设置头像点击事件

		IOSTextView listitem_name = viewByLayout.findViewById(ViewIds.listitem_name);
        // Only an override that returns something other than -1 touches the name color. Otherwise
        // the layout's color stays.
        if (getTextColor() != -1) {
            listitem_name.setTextColor(getTextColor());
        }
        IOSTextView listitem_value = viewByLayout.findViewById(ViewIds.listitem_value);
        if (getTextSize() != -1) {
            listitem_value.setTextSize(getTextSize());
        }

        View listitem_icon_end = viewByLayout.findViewById(ViewIds.listitem_icon_end);


        // Each call to initView starts its own thread. The avatar therefore appears after the row
        // is returned, not during the bind.
        new Thread(new AvatarLoadTask(this, listitem_icon_begin)).start();

        ViewUtils.setTextContent(listitem_name, getShownName());
        ViewUtils.setTextContent(listitem_value, getPhone());
        // With the arrow shown, the value text uses the base color. Without it, the value text is
        // gray.
        if (showArrow) {
            listitem_icon_end.setVisibility(View.VISIBLE);
            listitem_value.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        }
        else {
            listitem_icon_end.setVisibility(View.GONE);
            listitem_value.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        }
        listitem_icon_end.setVisibility(showArrow ? View.VISIBLE : View.GONE);

        return viewByLayout;
    }

    /**
     * Forwards an avatar tap to the item's onClick with the whole row view, so by default it
     * behaves like a tap on the row.
     */
    public void onAvatarClick(View view) {
        onClick(view);
    }

    /**
     * The class is static, so it holds only the item and image view passed to it, not an outer
     * instance.
     */
    static class AvatarLoadTask implements Runnable {

        final AccountDetailItem owner;
        final IOSImageView view;

        AvatarLoadTask(AccountDetailItem owner, IOSImageView view) {
            this.owner = owner;
            this.view = view;
        }

        @Override
        public void run() {
            // The download callback receives a local file path. The decode happens inside the
            // callback, and only the finished bitmap is handed to the handler.
            AvatarManager.downloadAvatarWithAccountInfo(owner.accountInfo, filePath -> {
                Bitmap bitmap = DzBitmap.loadFile(filePath);
                ViewHandlers.getHandler().post(new AvatarApplyTask(this, view, bitmap));
            });
        }

        /**
         * Runs on the ViewHandlers handler's thread and sets the decoded bitmap on the avatar view
         * captured when the row was bound.
         */
        static class AvatarApplyTask implements Runnable {

            final AvatarLoadTask loadTask;
            final IOSImageView view;
            final Bitmap bitmap;

            AvatarApplyTask(AvatarLoadTask loadTask, IOSImageView view, Bitmap bitmap) {
                this.loadTask = loadTask;
                this.view = view;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                ViewUtils.setImageContent(view, bitmap);
            }
        }
    }
}
