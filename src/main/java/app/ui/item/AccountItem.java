/*
 * Renders a selectable account row with a selection indicator, the username and an avatar loaded
 * in the background. The WdAccountInfo is passed to MenuItem as the second constructor argument,
 * and both getAccountInfo and initView read it back by casting itemName. The avatar takes this
 * path: a new thread runs AvatarLoadTask, AvatarManager downloads the avatar, DzBitmap decodes the
 * returned file, and AvatarApplyTask is posted to the ViewHandlers handler to set the image.
 */
package app.ui.item;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.MenuItem;

public abstract class AccountItem extends MenuItem {
    public AccountItem(WdAccountInfo accountInfo) {
        super(null, accountInfo);
    }

    public WdAccountInfo getAccountInfo() {
        // The cast assumes itemName still holds the account given to the constructor. Any other
        // type throws ClassCastException.
        return (WdAccountInfo) itemName;
    }

    @Override
    protected View initView(View viewByLayout, ViewGroup parent) {
        if (viewByLayout == null) {
            int layoutId = Layout2.layout_item_userinfo_ios;
            viewByLayout = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        //尝试刷新控件
        ImageView select_view = viewByLayout.findViewById(ViewIds.select_view);
        TextView listitem_name = viewByLayout.findViewById(ViewIds.listitem_name);
        ImageView listitem_icon_begin = viewByLayout.findViewById(ViewIds.listitem_icon_begin);
        WdAccountInfo account = (WdAccountInfo) itemName;
        // The selected state is reapplied from isChecked on every bind, so a recycled view never
        // keeps another row's selection.
        select_view.setSelected(isChecked());
        listitem_name.setText(account.username);
        // Each bind starts a separate download thread for the account read from itemName on this
        // call.
        new Thread(new AvatarLoadTask(this, account, listitem_icon_begin)).start();
        return viewByLayout;
    }

    /**
     * The account is captured at construction, so a later change to itemName does not affect a
     * download already started.
     */
    static class AvatarLoadTask implements Runnable {

        final AccountItem owner;
        final WdAccountInfo accountInfo;
        final ImageView view;

        AvatarLoadTask(AccountItem owner, WdAccountInfo accountInfo, ImageView view) {
            this.owner = owner;
            this.accountInfo = accountInfo;
            this.view = view;
        }

        @Override
        public void run() {
            AvatarManager.downloadAvatarWithAccountInfo(accountInfo, filePath -> {
                Bitmap bitmap = DzBitmap.loadFile(filePath);
                // The bitmap is decoded in the callback, and only the image assignment is posted
                // to the handler.
                ViewHandlers.getHandler().post(new AvatarApplyTask(this, view, bitmap));
            });
        }

        static class AvatarApplyTask implements Runnable {

            final AvatarLoadTask loadTask;
            final ImageView view;
            final Bitmap bitmap;

            AvatarApplyTask(AvatarLoadTask loadTask, ImageView view, Bitmap bitmap) {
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
