/*
 * A font list row that shows a preview image or a text sample for the font, plus edit, download
 * and selection controls. initView reads the fontStatus, the flags and the image name list set
 * beforehand. It chooses which controls show, then takes the preview from the per-language cache
 * or fetches it from a URL derived from the font's downloadURL. If no image is available, it
 * writes the shown name in the font's own typeface. Taps go to the empty onSelect, onDownLoad and
 * onDeleteButtonClick hooks for subclasses to fill. setFontStatus later updates only the download
 * controls, through refreshProgressView, using the views that the last initView stored in fields.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

import java.util.List;

public class ItemFontInfo extends ItemBase {

    /**
     * Stored at construction and returned by getItemPosition; rendering does not read it.
     */
    private int mPostion;//当前item在列表中的位置
    /**
     * Cached preview names such as "Abc_3.en.png"; getFontImageFileName matches the part before
     * the first "_" against the font name.
     */
    private List<String> mImageFileNameList;//字体图片文件名称列表

    /**
     * initView reads fontStatus.fontStatus and fontStatus.fontInfo without a null check, so this
     * must be set before the row is first drawn.
     */
    private FontManager.FontStatusInfo fontStatus;
    /**
     * Set by initView; refreshProgressView uses these two views to update the row in place.
     */
    private DownLoadProgressView mDownloadProgressView;
    /**
     * When true, the row shows the delete icon and hides the download button and progress, and in
     * select mode a row tap deletes.
     */
    private boolean isEditStatus;
    /**
     * Compared with fontInfo.fontName, ignoring case, to decide whether this row carries the
     * selected marker.
     */
    private String currFontName;
    private IOSImageView mDownloadBtnView;
    /**
     * Chooses between one whole-row click handler (true) and separate download and delete button
     * handlers (false).
     */
    private boolean mSupportSelectFont;//是否支持选择字体
    /**
     * When no cached preview exists, true shows the name in a local typeface instead of fetching
     * the preview.
     */
    private boolean mIsOtherFont;

    public ItemFontInfo(int position, final CharSequence aName) {
        super(null, aName);
        this.mPostion = position;
    }

    public FontManager.FontStatusInfo getFontStatus() {
        return fontStatus;
    }

    public void setFontStatus(FontManager.FontStatusInfo fontStatus) {
        this.fontStatus = fontStatus;
        // Updates only the download button and progress view instead of rebuilding the whole row.
        refreshProgressView();
    }

    public void setCurrFontName(String fontName) {
        this.currFontName = fontName;
        // Rebuilds the row so that the selected marker and background follow the new name.
        refreshView();
    }

    public int getItemPosition() {
        return this.mPostion;
    }

    public void setIsOtherFont(boolean isOtherFont) {
        this.mIsOtherFont = isOtherFont;
    }

    public void setImageFileNameList(List<String> imageNameList) {
        this.mImageFileNameList = imageNameList;
    }

    public void setSupportSelectFont(boolean supportSelectFont) {
        this.mSupportSelectFont = supportSelectFont;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    @Override
    protected boolean isClickable() {
        // Returns false; the row responds only through the listeners that initView sets.
        return false;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused as is; only a null view inflates a new layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_font, null);
        }
        Context context = view.getContext();
        LinearLayout mItemLayoutView = view.findViewById(R.id.listview_item);
        RelativeLayout rlFontView = view.findViewById(R.id.rl_listview_item);
        IOSImageView mImageDeleteView = view.findViewById(R.id.img_delete);
        IOSImageView mImageFontView = view.findViewById(R.id.img_font);
        AutoScaleTextView mTextFontView = view.findViewById(R.id.text_font);
        mDownloadBtnView = view.findViewById(R.id.img_download);
        IOSImageView mImageSelectView = view.findViewById(R.id.choose_template_tag);
        mDownloadProgressView = view.findViewById(R.id.image_downloading);
        // Marks which item owns this possibly recycled view; refreshProgressView compares the tag
        // with itself before touching it.
        mDownloadProgressView.setTag(R.id.image_downloading, this);
        if (isEditStatus) {//编辑状态
            mImageDeleteView.setVisibility(View.VISIBLE);
            mDownloadBtnView.setVisibility(View.INVISIBLE);
            mDownloadProgressView.setVisibility(View.GONE);
        } else {//非编辑状态
            mImageDeleteView.setVisibility(View.INVISIBLE);
            // Outside edit mode, a download in progress shows the progress view, an available font
            // hides the button, and any other status shows the download button.
            if (fontStatus.fontStatus == FontManager.FontStatus.IsDownloading) {
                mDownloadBtnView.setVisibility(View.GONE);
                mDownloadProgressView.setVisibility(View.VISIBLE);
                if (fontStatus instanceof FontManager.DownloadingInfo) {
                    FontManager.DownloadingInfo info = (FontManager.DownloadingInfo) fontStatus;
                    // Only a DownloadingInfo carries a percent; other status objects leave the
                    // progress view at its previous value.
                    mDownloadProgressView.setProgress(info.percent);
                }
            } else if (fontStatus.fontStatus == FontManager.FontStatus.IsAvailable) {
                mDownloadBtnView.setVisibility(View.INVISIBLE);
                mDownloadProgressView.setVisibility(View.GONE);
            } else {
                mDownloadBtnView.setVisibility(View.VISIBLE);
                mDownloadProgressView.setVisibility(View.GONE);
            }
        }
        Font.FontInfo info = fontStatus.fontInfo;

        // Null when there is no info, the name list is null or empty, or no entry matches the font
        // name.
        String imageName = getFontImageFileName(info);
        String language = DzApplication.getActualLanguage().code;
        // Previews are cached in a per-language folder, for example sFontPath + "en" for the
        // language code "en".
        String localPath = DzFile.getSafePath(FilePathManager.sFontPath + language);
        if (DzFile.exists(localPath + imageName)) {
            mTextFontView.setVisibility(View.GONE);
            mImageFontView.setVisibility(View.VISIBLE);
            // needRefresh is true when the second "_" part of the cached name differs from
            // imageVersion, and only then is the image fetched again; otherwise the local file is shown.
            if (this.needRefresh(imageName, info)) {
                this.refreshImage(context, mImageFontView, mTextFontView, info, imageName, language);
            } else {
                String path = localPath + imageName;
                // A local file whose version matches is shown directly, with Glide caching it on
                // disk.
                Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageFontView);
            }
        } else {
            if (mIsOtherFont) {
                // The path serves only as a check that a local .ttf, .ttc or .otf file exists for
                // this font.
                String path = getFontFileName();
                if (!DzString.isEmpty(path)) {
                    mTextFontView.setVisibility(View.VISIBLE);
                    mImageFontView.setVisibility(View.GONE);
                    if (this.fontStatus != null) {
                        // The typeface is looked up by the row's shown name, not by the font file
                        // path.
                        Typeface typeface = FontManager.getFontTypeface((String) this.getShownName());
                        mTextFontView.setTypeface(typeface);
                        mTextFontView.setText((String) this.getShownName());
                    }
                }
            } else {
                // With no cached image and no local font to fall back on, the preview is fetched
                // remotely.
                this.refreshImage(context, mImageFontView, mTextFontView, info, imageName, language);
            }
        }
        if (mSupportSelectFont) {
            // The marker shows only when currFontName is non-empty and equals the font name,
            // ignoring case.
            if (!DzString.isEmpty(currFontName) && DzString.equalsIgnoreCase(currFontName, info.fontName)) {
                mImageSelectView.setVisibility(View.VISIBLE);
                mImageSelectView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The corner radius is 8 dp in pixels; for example, density 3 gives 24 px.
                        outline.setRoundRect(0, 0, mImageSelectView.getWidth(), mImageSelectView.getHeight(), DzHelp.getDensity(context) * 8);
                    }
                });
                // Without clipping, the marker image would draw past the rounded outline.
                mImageSelectView.setClipToOutline(true);

                rlFontView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_font_select));
            } else {
                mImageSelectView.setVisibility(View.GONE);
                rlFontView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_font_unselect));
            }
            // Edit mode deletes, an available font is selected, and a font that is not available
            // switches to progress and asks for a download; a tap during a download does nothing.
            mItemLayoutView.setOnClickListener(v -> {
                if (isEditStatus) {
                    onDeleteButtonClick(fontStatus.fontInfo);
                } else if (fontStatus.fontStatus == FontManager.FontStatus.IsAvailable) {//已经下载完毕，可以使用
                    onSelect(info);
                } else if (fontStatus.fontStatus == FontManager.FontStatus.NotAvailable) {//不可用状态，重新下载
                    mDownloadBtnView.setVisibility(View.GONE);
                    mDownloadProgressView.setVisibility(View.VISIBLE);
                    onDownLoad(fontStatus);
                }
            });
        } else {
            // Without select mode, the download and delete buttons get separate handlers; the
            // download handler shows progress before calling onDownLoad.
            mDownloadBtnView.setOnClickListener(v -> {
                mDownloadBtnView.setVisibility(View.GONE);
                mDownloadProgressView.setVisibility(View.VISIBLE);
                onDownLoad(fontStatus);
            });
            mImageDeleteView.setOnClickListener(v -> {
                onDeleteButtonClick(fontStatus.fontInfo);
            });
        }
        return view;
    }

    /**
     * Tries sFontPath + fontName with ".ttf", then ".ttc", then ".otf", with no language folder,
     * and returns the first path that exists or null; for example "Abc" is checked first as
     * "Abc.ttf".
     */
    private String getFontFileName() {
        String path = FilePathManager.sFontPath + fontStatus.fontInfo.fontName;
        String ttfFileName = path + ".ttf";
        if (DzFile.exists(ttfFileName)) {
            return ttfFileName;
        }

        String tcfFileName = path + ".ttc";
        if (DzFile.exists(tcfFileName)) {
            return tcfFileName;
        }

        String ofrFileName = path + ".otf";
        if (DzFile.exists(ofrFileName)) {
            return ofrFileName;
        }

        return null;
    }

    /**
     * Fetches the preview, then stores it on disk; the remote URL is downloadURL with a trailing
     * ".zip" removed and ".<language>.png" added, so ".../Abc.zip" with "en" becomes
     * ".../Abc.en.png".
     */
    private void refreshImage(Context context, IOSImageView mImageFontView, AutoScaleTextView mTextFontView, Font.FontInfo info, String imageName, String language) {
        DzFile.delete(imageName);

        // The local name records the image version; for example fontName "Abc", imageVersion "3"
        // and language "en" give "Abc_3.en.png", which needRefresh then treats as current.
        String savePath = DzFile.getSafePath(FilePathManager.sFontPath + language) + info.fontName + "_" + info.imageVersion + "." + language + ".png";

        String lastPath = DzString.removeTailIf(info.downloadURL, ".zip") + "." + language + ".png";
        Glide.with(context).load(lastPath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure, the row falls back to the shown name drawn in the font's typeface.
                mTextFontView.setVisibility(View.VISIBLE);
                mImageFontView.setVisibility(View.GONE);
                if (fontStatus != null) {
                    Typeface typeface = FontManager.getFontTypeface((String) getShownName());
                    mTextFontView.setTypeface(typeface);
                    mTextFontView.setText((String) getShownName());
                }
                // Returning false lets Glide go on to notify the target of the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Bitmap bitmap = DzBitmap.drawableToBitmap(resource);
                // Only a successful load writes the versioned file, so a failed fetch leaves
                // nothing that would suppress a later retry.
                DzBitmap.save(bitmap, savePath);
                // Returning false lets Glide still put the drawable into mImageFontView.
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageFontView);
    }

    /**
     * Returns the first list entry whose text before the first "_" equals fontName, ignoring case,
     * after fontName has gone through fileNameWithoutExt; for example "abc_3.en.png" matches a
     * font named "Abc".
     */
    private String getFontImageFileName(Font.FontInfo info) {
        if (null == info) {
            return null;
        }
        if (null == mImageFileNameList || mImageFileNameList.size() == 0) {
            return null;
        }
        String fontName = DzFile.fileNameWithoutExt(info.fontName);
        if (null != mImageFileNameList && mImageFileNameList.size() > 0) {
            for (String imageName : mImageFileNameList) {
                String[] strings = imageName.split("_");
                if (DzString.equalsIgnoreCase(strings[0], fontName)) {
                    return imageName;
                }
            }
        }
        return null;
    }

    /**
     * True only when the second "_" part of the image name without extension differs from
     * imageVersion, ignoring case; e.g. "Abc_3.en.png" with version "3" gives false.
     */
    private boolean needRefresh(String imageName, Font.FontInfo info) {
        if (null == info) {
            return false;
        }
        if (DzString.isEmpty(imageName)) {
            return false;
        }
        String version = info.imageVersion;
        String sign = DzFile.fileNameWithoutExt(imageName);
        if (DzString.contains(sign, "_")) {
            String[] strings = sign.split("_");
            if (strings.length > 1) {
                if (!DzString.equalsIgnoreCase(strings[1], version)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 进度变更
     */
    private void refreshProgressView() {
        // Nothing to update until initView has created the views, or once they show another item.
        if (mDownloadProgressView == null || mDownloadProgressView.getTag(R.id.image_downloading) != this) {
            return;
        }

        // A null or NotAvailable status shows the download button; its click clears the font's
        // download entry in FontManager and starts the download there directly, without going
        // through onDownLoad.
        if (fontStatus == null || fontStatus.fontStatus == FontManager.FontStatus.NotAvailable) {
            mDownloadBtnView.setVisibility(View.VISIBLE);
            mDownloadProgressView.setVisibility(View.GONE);
            if (fontStatus != null) {
                // This listener replaces the download button listener that initView set.
                mDownloadBtnView.setOnClickListener(v -> {
                    FontManager.removeFontFromDowmloadDict(fontStatus.fontInfo.fontName);
                    FontManager.downloadFont(fontStatus.fontInfo);
                });
            }
        } else if (fontStatus.fontStatus == FontManager.FontStatus.IsDownloading) {
            mDownloadBtnView.setVisibility(View.GONE);
            mDownloadProgressView.setVisibility(View.VISIBLE);

            // Only a DownloadingInfo carries a percent.
            if (fontStatus instanceof FontManager.DownloadingInfo) {
                FontManager.DownloadingInfo item = (FontManager.DownloadingInfo) fontStatus;
                mDownloadProgressView.setProgress(item.percent);
            }
        } else {
            // Available, and any status not handled above, hides the button with INVISIBLE so the
            // row keeps its layout space.
            mDownloadBtnView.setVisibility(View.INVISIBLE);
            mDownloadProgressView.setVisibility(View.GONE);
        }

    }

    /**
     * Called from a row tap in select mode when the font is available.
     */
    public void onSelect(Font.FontInfo fontinfo) {

    }

    /**
     * Called after the row has already switched from the download button to the progress view.
     */
    public void onDownLoad(FontManager.FontStatusInfo fontStatus) {

    }

    /**
     * Called from the delete icon, or from a row tap in edit mode when select mode is on.
     */
    public void onDeleteButtonClick(Font.FontInfo fontInfo) {
    }

}
