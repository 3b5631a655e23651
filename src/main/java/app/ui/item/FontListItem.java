/*
 * Binds one row of a font list: a preview image of the font, or the font's name drawn in the font
 * itself, together with a delete button, a download icon or a progress ring chosen from the mode
 * flags and the FontManager status. The mode flags and the list of cached preview file names are
 * set before binding. setStatusInfo also updates the icons in place, and the progress view's tag
 * links those views to the item that last bound them. Preview images live in a per-language folder
 * under FONT_DIR and carry the image version in their file name, so a stale image is deleted and
 * fetched again from a URL built from the font's download URL. Taps go to the abstract
 * onSelectFont, onDownloadFont and onDeleteFont.
 */
package app.ui.item;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.storage.AppPaths;
import com.bumptech.glide.request.RequestListener;
import app.res.DrawableIds;
import app.res.Layout2;
import app.res.ViewIds;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.Font.FontInfo;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.font.FontManager.DownloadingInfo;
import com.syrovia.cloud.font.FontManager.FontStatus;
import com.syrovia.cloud.font.FontManager.FontStatusInfo;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.view.DownLoadProgressView;

import java.util.Iterator;
import java.util.List;

public abstract class FontListItem extends ItemBase
{
    /**
     * Set by the creator and returned by getItemType; binding does not read it.
     */
    private int itemType;

    /**
     * Compared loosely with fontInfo.fontName to decide whether this row shows as selected.
     */
    private String selectedFontName;
    private boolean deleteMode;
    private boolean offlineMode;
    private boolean selectable;
    /**
     * Must be set before the row is bound, because initView reads its fontStatus and fontInfo
     * without checking for null.
     */
    private FontStatusInfo statusInfo;
    /**
     * File names of previews already on disk; findFontFileName picks the one whose part before the
     * first underscore matches the font.
     */
    private List fontFileNames;
    /**
     * Kept in fields rather than locals so that updateStatusViews can change the views after
     * binding.
     */
    private IOSImageView downloadIcon;
    private DownLoadProgressView progressView;

    public FontListItem(int itemType, CharSequence name)
    {
        super(null, name);
        this.itemType = itemType;
    }

    @Override
    protected View initView(View view, ViewGroup viewGroup)
    {
        View innerView = view;
        final Context context;
        if (innerView == null)
        {
            innerView = LayoutInflater.from(viewGroup.getContext()).inflate(Layout2.layout_item_font, null);
        }
        context = innerView.getContext();
        final LinearLayout cl_listview_item = (LinearLayout) innerView.findViewById(ViewIds.listview_item);
        final RelativeLayout rl_listview_item = (RelativeLayout) innerView.findViewById(ViewIds.rl_listview_item);
        final IOSImageView img_delete = (IOSImageView) innerView.findViewById(ViewIds.img_delete);
        final IOSImageView img_font = (IOSImageView) innerView.findViewById(ViewIds.img_font);
        final AutoScaleTextView text_font = (AutoScaleTextView) innerView.findViewById(ViewIds.text_font);
        downloadIcon = (IOSImageView) innerView.findViewById(ViewIds.img_download);
        final IOSImageView choose_template_tag = (IOSImageView) innerView.findViewById(ViewIds.choose_template_tag);
        progressView = (DownLoadProgressView) innerView.findViewById(ViewIds.image_downloading);
        // The tag lets updateStatusViews tell whether these views still belong to this item once
        // the list has recycled them for another row.
        progressView.setTag(this);

        // Delete mode hides the download and progress views whatever the font's status is.
        if (deleteMode)
        {
            img_delete.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.GONE);
        }
        else
        {
            img_delete.setVisibility(View.INVISIBLE);
            FontStatus fontStatus = statusInfo.fontStatus;

            // IsDownloading shows the progress ring, with a percentage only when the status is a
            // DownloadingInfo; IsAvailable shows neither view; any other status shows the download
            // icon. INVISIBLE keeps the icon's space in the layout, while GONE gives it up.
            if (fontStatus == FontStatus.IsDownloading)
            {
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);

                if( statusInfo instanceof DownloadingInfo){
                    DownloadingInfo info = (DownloadingInfo) statusInfo;
                    progressView.setProgress(info.percent);
                }
            }
            else if (fontStatus == FontStatus.IsAvailable)
            {
                downloadIcon.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
            }
            else
            {
                downloadIcon.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        }

        final FontInfo fontInfo = statusInfo.fontInfo;
        String fontFileName = findFontFileName(fontInfo);
        String language = DzApplication.getActualLanguage().code;
        // For language code "en" the folder is FONT_DIR + "en" with a separator appended, and
        // preview file names are joined directly onto it.
        String fontDirPath = FileUtils.appendSeparator(AppPaths.FONT_DIR + language);

        // Three sources are tried in order: a preview already on disk, then, in offline mode, the
        // name drawn in a local font file, and otherwise a network preview. Offline with no local
        // file, the two views are left exactly as the recycled view had them.
        if (FileUtils.isExistingFile(fontDirPath + fontFileName))
        {
            text_font.setVisibility(View.GONE);
            img_font.setVisibility(View.VISIBLE);

            // A cached image whose version part matches fontInfo.imageVersion is shown from disk;
            // an older one goes through loadFontImage.
            if (!isImageVersionMatch(fontFileName, fontInfo))
            {
                loadFontImage(context, img_font, text_font, fontInfo, fontFileName, language);
            }
            else
            {
                String fontFilePath = fontDirPath + fontFileName;
                RequestBuilder requestBuilder = Glide.with(context).load(fontFilePath);
                RequestBuilder layoutBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                layoutBuilder.into(img_font);
            }
        }
        else if (offlineMode)
        {
            // Only the existence of a local file is checked here; the typeface itself comes from
            // FontManager, looked up by the row's shown name.
            String fontFilePath = findLocalFontFile();

            if (!StringUtils.isEmpty(fontFilePath))
            {
                text_font.setVisibility(View.VISIBLE);
                img_font.setVisibility(View.GONE);

                if (statusInfo != null)
                {
                    Typeface fontTypeface = FontManager.getFontTypeface((String) getShownName());
                    text_font.setTypeface(fontTypeface);
                    text_font.setText((String) getShownName());
                }
            }
        }
        else
        {
            loadFontImage(context, img_font, text_font, fontInfo, fontFileName, language);
        }

        if (selectable)
        {
            // The check mark and highlighted background apply only in selectable mode; in the
            // other mode both are left untouched.
            if (!StringUtils.isEmpty(selectedFontName) && StringUtils.equalsLoose(selectedFontName, fontInfo.fontName))
            {
                choose_template_tag.setVisibility(View.VISIBLE);
                // Clips the check tag to rounded corners of 8 dp scaled by screen density, so
                // density 2 gives a 16 px radius. Width and height are read when the outline is
                // requested, so they match the size after layout.
                ViewOutlineProvider outlineProvider = new ViewOutlineProvider()
                {

                    @Override
                    public void getOutline(View view, Outline outline)
                    {
                        outline.setRoundRect(0, 0, choose_template_tag.getWidth(), choose_template_tag.getHeight(),
                            8 * ScreenUtils.getDensity(context));
                    }
                };

                choose_template_tag.setOutlineProvider(outlineProvider);
                choose_template_tag.setClipToOutline(true);
                rl_listview_item.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_rectangle_font_select));
            }
            else
            {
                choose_template_tag.setVisibility(View.GONE);
                rl_listview_item.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_rectangle_font_unselect));
            }

            // In selectable mode the whole row is the tap target. Delete mode deletes the font, an
            // available font is selected, and NotAvailable starts a download and shows the
            // progress ring at once, before any new status arrives. A tap while the font is
            // downloading does nothing.
            cl_listview_item.setOnClickListener((view1) -> {
                if (deleteMode)
                {
                    onDeleteFont(statusInfo.fontInfo);
                    return;
                }

                FontStatus fontStatus2 = statusInfo.fontStatus;

                if (fontStatus2 == FontStatus.IsAvailable)
                {
                    onSelectFont(fontInfo);
                }
                else if (fontStatus2 == FontStatus.NotAvailable)
                {
                    downloadIcon.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    onDownloadFont(statusInfo);
                }
            });
        }
        else
        {
            // Without selection, download and delete have separate buttons. This download listener
            // starts a download on every tap, whatever the status.
            downloadIcon.setOnClickListener(view1 -> {
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                onDownloadFont(statusInfo);
            });

            img_delete.setOnClickListener(view1 -> onDeleteFont(statusInfo.fontInfo));
        }

        return innerView;
    }

    public int getItemType()
    {
        return itemType;
    }

    /**
     * Calls refreshView so the check mark moves at once. deleteMode, offlineMode, selectable and
     * the file-name list take effect only at the next bind.
     */
    public void setSelectedFontName(String fontName)
    {
        selectedFontName = fontName;
        refreshView();
    }

    public void setDeleteMode(boolean deleteMode)
    {
        this.deleteMode = deleteMode;
    }

    /**
     * Besides storing the status, updates the icons at once if this item still owns the bound
     * views.
     */
    public void setStatusInfo(FontManager.FontStatusInfo statusInfo)
    {
        this.statusInfo = statusInfo;
        updateStatusViews();
    }

    public void setFontFileNames(List names)
    {
        fontFileNames = names;
    }

    public void setOfflineMode(boolean offlineMode)
    {
        this.offlineMode = offlineMode;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public abstract void onDownloadFont(FontStatusInfo statusInfo);

    public abstract void onDeleteFont(Font.FontInfo fontInfo);

    public abstract void onSelectFont(Font.FontInfo fontInfo);

    /**
     * Deletes the stale preview first, then loads the network image. On success it saves a copy as
     * <fontName>_<imageVersion>.<lang>.png, the name form that findFontFileName and
     * isImageVersionMatch look for at the next bind; for example, font Alpha with version 3 and
     * language en gives Alpha_3.en.png.
     */
    private void loadFontImage(final Context context, final IOSImageView imageView, final AutoScaleTextView textView,
        final Font.FontInfo info, String fontFileName, String lang)
    {

        String fontDir = FileUtils.appendSeparator(AppPaths.FONT_DIR + lang);
        if (!StringUtils.isEmpty(fontFileName))
        {
            FileUtils.deleteFile(fontDir + fontFileName);
        }
        final String fontFilePath =
            fontDir + info.fontName + "_" + info.imageVersion + "." + lang + ".png";
        // 获取网络图片地址
        String str = StringUtils.removeSuffixIgnoreCase(info.downloadURL, ".zip");
        // Removes a trailing ".zip" from the download URL, ignoring case, and appends
        // ".<lang>.png", so fonts/Alpha.zip becomes fonts/Alpha.en.png.
        String netNamePath = str + "." + lang + ".png";

        ((RequestBuilder) Glide.with(context).load(netNamePath).listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                Drawable drawable = (Drawable) resource;
                // Returning false lets Glide still place the image in the target; cacheDrawable
                // only writes a copy to fontFilePath.
                return this.cacheDrawable(drawable, model, target, dataSource, isFirstResource);            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // If loading fails, the row falls back to the font's name drawn in its own
                // typeface.
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                if( statusInfo != null ){
                    Typeface fontTypeface = FontManager.getFontTypeface((String) getShownName());
                    textView.setTypeface(fontTypeface);
                    textView.setText((String) getShownName());
                }
                return false;
            }

            public boolean cacheDrawable(Drawable drawable,  Object model, Target target, DataSource dataSource,
                                         boolean isFirstResource){
                Bitmap bitmap = DzBitmap.drawableToBitmap(drawable);
                DzBitmap.save(bitmap, fontFilePath);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
    }


    /**
     * Tries .ttf, then .ttc, then .otf, directly under FONT_DIR rather than the language folder,
     * and returns the first path that exists, or null.
     */
    private String findLocalFontFile()
    {
        String fontFile = AppPaths.FONT_DIR + statusInfo.fontInfo.fontName;
        String ttfFileName = fontFile + ".ttf";

        if (FileUtils.isExistingFile(ttfFileName))
        {
            return ttfFileName;
        }
        else
        {
            String ttcFileName = fontFile + ".ttc";

            if (FileUtils.isExistingFile(ttcFileName))
            {
                return ttcFileName;
            }
            else
            {
                String otfFileName = fontFile + ".otf";

                if (FileUtils.isExistingFile(otfFileName))
                {
                    return otfFileName;
                }
                else
                {
                    return null;
                }
            }
        }
    }

    /**
     * Returns the first cached name whose part before the first underscore loosely equals
     * getBaseName(fontName). For example, "Alpha_3.en.png" splits into "Alpha" and "3.en.png" and
     * so matches the font Alpha. Returns null for a null fontInfo, an empty list or no match.
     */
    private String findFontFileName(Font.FontInfo fontInfo)
    {
        if (fontInfo == null)
        {
            return null;
        }
        else if (fontFileNames != null && fontFileNames.size() != 0)
        {
            String fontName = FileUtils.getBaseName(fontInfo.fontName);
            Iterator iterator = fontFileNames.iterator();

            String fileName;
            String[] parts;

            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }

                fileName = (String) iterator.next();
                parts = fileName.split("_");
            }
            while (!StringUtils.equalsLoose(parts[0], fontName));

            return fileName;
        }
        else
        {
            return null;
        }
    }

    // Preview file names have the form <fontName>_<imageVersion>...
    private boolean isImageVersionMatch(String fontFileName, Font.FontInfo fontInfo)
    {
        if (fontInfo == null)
        {
            return false;
        }
        else if (StringUtils.isEmpty(fontFileName))
        {
            return false;
        }
        else
        {
            // Only the part after the first underscore of getBaseName(fontFileName) is compared,
            // and it must loosely equal imageVersion + "." + the current language code; version 3
            // and language en require "3.en". Anything after a second underscore is ignored.
            String oldVersion = fontInfo.imageVersion;
            String fileName = FileUtils.getBaseName(fontFileName);
            if (StringUtils.contains(fileName, "_"))
            {
                String[] parts = fileName.split("_");

                if (parts.length > 1)
                {
                    return StringUtils.equalsLoose(parts[1], oldVersion + "." + DzApplication.getActualLanguage().code);
                }
            }

            return false;
        }
    }

    /**
     * Changes the icons without a full rebind. It does nothing when no view has been bound yet or
     * when the views now belong to another item. A null status or NotAvailable shows the download
     * icon, and a tap on it clears this font's entry from FontManager's download record and calls
     * downloadFont directly, bypassing onDownloadFont.
     */
    private void updateStatusViews()
    {
        if (progressView != null && progressView.getTag() == this)
        {
            if (statusInfo != null && statusInfo.fontStatus != FontStatus.NotAvailable)
            {
                if (statusInfo.fontStatus == FontStatus.IsDownloading)
                {
                    downloadIcon.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    if (statusInfo instanceof DownloadingInfo)
                    {
                        DownloadingInfo downloadingInfo = (DownloadingInfo) statusInfo;
                        progressView.setProgress(downloadingInfo.percent);
                    }
                }
                else
                {
                    downloadIcon.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            }
            else
            {
                downloadIcon.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);

                if (statusInfo != null)
                {
                    downloadIcon.setOnClickListener((view) -> {
                        FontManager.removeFontFromDowmloadDict(statusInfo.fontInfo.fontName);
                        FontManager.downloadFont(statusInfo.fontInfo);
                    });
                }
            }
        }
    }
}
