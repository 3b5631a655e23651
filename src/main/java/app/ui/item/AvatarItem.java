/*
 * Renders a row with an avatar, name, value text and optional arrow for the given account.
 * initView first asks AvatarManager for the avatar's local file path. If that file exists,
 * initView decodes it on the calling thread; otherwise it requests a download and decodes the path
 * given to the callback. In both cases the bitmap is set through the image view's post queue. The
 * name color and value size follow the same -1 default convention as the other rows, and the
 * arrow's visibility also decides whether the value is drawn in the base color or in gray.
 */
package app.ui.item;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.ColorResources;
import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;

public abstract class AvatarItem extends ItemBase {

    /**
     * Holds the path passed to the most recent download callback. It is only assigned when the
     * file was missing at bind time.
     */
    private String avatarUrl;
    public Object value;
    private final boolean showArrow;
    private final WdAccountInfo accountInfo;

    public AvatarItem(Object name, Object subName, Object value, WdAccountInfo accountInfo, boolean showArrow) {
        super(name, subName);
        this.value = value;
        this.showArrow = showArrow;
        this.accountInfo = accountInfo;
    }


    protected int getItemLayoutId() {
        return Layout2.layout_item_avatar_value;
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
    protected Object getValue() {
        return value;
    }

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
        if (viewByLayout == null) {
            int layoutId = getItemLayoutId();
            viewByLayout = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        //尝试刷新图标View
        IOSImageView iosImageView = viewByLayout.findViewById(ViewIds.listitem_icon_begin);
        // When the avatar is already on disk, checking the path first avoids a download.
        String avatarFile = AvatarManager.getAvatarFilePathWithWdAccountInfo(accountInfo);
        if (FileUtils.isExistingFile(avatarFile)) {
            Bitmap bitmap = DzBitmap.loadFile(avatarFile);
            // If the decode fails, nothing is posted and the image view keeps whatever it showed
            // before.
            if (bitmap != null) {
                // View.post queues the assignment on the UI thread, after the current bind has
                // finished.
                iosImageView.post(() -> iosImageView.setImageBitmap(bitmap));
            }
        }
        else {
            // The callback stores the path and decodes the file before posting. The bitmap is not
            // null-checked on this branch.
            AvatarManager.downloadAvatarWithAccountInfo(accountInfo, (avatarPath) -> {
                avatarUrl = avatarPath;
                Bitmap bitmap = DzBitmap.loadFile(avatarPath);
                iosImageView.post(() -> iosImageView.setImageBitmap(bitmap));
            });
        }

		IOSTextView listitem_name = viewByLayout.findViewById(ViewIds.listitem_name);
        // A color is only set when a subclass returns something other than -1, and a size likewise
        // only when getTextSize is not -1.
        if (getTextColor() != -1) {
            listitem_name.setTextColor(getTextColor());
        }
        IOSTextView listitem_value = viewByLayout.findViewById(ViewIds.listitem_value);
        if (getTextSize() != -1) {
            listitem_value.setTextSize(getTextSize());
        }

        View listitem_icon_end = viewByLayout.findViewById(ViewIds.listitem_icon_end);

        ViewUtils.setTextContent(listitem_name, getShownName());
        ViewUtils.setTextContent(listitem_value, getValue());
        // Shows the arrow and the base-colored value, or hides the arrow and draws the value in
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
}
