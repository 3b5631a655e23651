/*
 * Builds a shareable QR code for a label template. It requests a share link for the remote
 * account's login ID and renders that link into a bitmap, optionally with a centred overlay: a
 * logo, a label preview image, or the label's name and size as text. A settings list lets the user
 * copy the link, share the image, change the overlay, choose the target app code, or request a
 * fresh link. start stores the app index, template path, template info and share category in
 * static fields. initData loads the label, builds the option lists and sends the first request;
 * the request callback draws the code and builds the list. imageMode picks the overlay (0 none, 1
 * and 2 logos, 3 label image, 4 text), and QrCodeRenderer owns the bitmap that gets drawn.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.share.Share;
import com.syrovia.common.ClipboardUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateImageItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidacore.base.MyActivity;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources2.StringIds;
import app.resources2.ColorResources;
import app.resources2.DimensionResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.barcode.encoder.EncodeResult;
import com.syrovia.barcode.encoder.QRCodeEncoder;
import app.storage.AppPaths;
import text.layout.WrappedText;

public class ScanToTemplateActivity extends MyActivity {

    private static String templateInfo;
    private static String shareCategory;
    private static String templatePath;
    /**
     * Static, so it is set by start and overwritten by the app selector. It indexes both appCodes
     * and appNames, which are built in the same order.
     */
    private static int appIndex;

    private ImageView qrImageView;
    private DzListView settingsListView;
    private Share.ShareInfo shareInfo;
    private List appCodes;
    private List appNames;
    private List extraOptions;
    /**
     * Index into extraOptions: 0 none, 1 Logo, 2 preview, 3 intro. The last two exist only for a
     * single template.
     */
    private int extraOptionIndex;
    private List selectedLogos;
    private List logoIds;
    /**
     * Overlay selector read by refreshQrCode: 0 none, 1 first logo, 2 second logo, 3 label image,
     * 4 name and size text.
     */
    private int imageMode;
    private QrCodeRenderer qrRenderer;
    private Bitmap qrBitmap;
    private LabelControl labelControl;

    private void initViews() {
        qrImageView = (ImageView) findViewById(ViewIds.qrcode_view);
        settingsListView = (DzListView) findViewById(ViewIds.lv_scan_setting);
    }

    /**
     * Falls back to "9" when the index is past the list or the list is not built. Example:
     * appIndex 2 gives "5".
     */
    private String getAppCode() {
        String code = "9";
        if (appCodes != null) {
            if (appIndex < appCodes.size()) {
                code = (String)appCodes.get(appIndex);
            }
        }
        return code;
    }

    private void initData() {
        LabelView labelView = new LabelView(this);
        // The label loaded from templatePath supplies the name, size, template ID and preview
        // bitmap used by the overlays.
        labelView.loadLabelFromName(templatePath);
        labelControl = labelView.getLabelControl();

        appCodes = new ArrayList();
        appCodes.add("9"); //微打
        appCodes.add("Y"); //烟草
        appCodes.add("5"); //玛雅
        appCodes.add("3"); //印立方

        appNames = new ArrayList();
        appNames.add("微打");
        appNames.add("烟草价签管理");
        appNames.add("玛雅小铺");
        appNames.add("印立方");

        extraOptions = new ArrayList();
        extraOptions.add("无");
        extraOptions.add("Logo");

        if (templateInfo != null) {
            // Preview and intro are offered only when templateInfo splits into exactly one token.
            if (StringUtils.splitByDelimiters(templateInfo).length == 1) {
                extraOptions.add("预览");
                extraOptions.add("简介");
            }
        }
        extraOptionIndex = 0;

        logoIds = new ArrayList();
        logoIds.add(DrawableIds.logo_detong);
        logoIds.add(DrawableIds.logo_yinlifun);

        selectedLogos = new ArrayList();
        // Preselects the first logo in the logo picker.
        selectedLogos.add(0);

        // The request is answered through a callback. renderQr therefore tolerates a null image
        // view, since views are looked up after initData.
        requestShareInfo();
        qrRenderer = new QrCodeRenderer();
    }

    private void requestShareInfo() {
        WdAccountInfo accountInfo = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
        String loginID = accountInfo.shownLoginId();
        // With no login ID, no request is sent, so no code or settings list appears.
        if (StringUtils.isEmpty(loginID)) {
            return;
        }

        Share.ShareRequest request = new Share.ShareRequest();
        // Only a ShareInfo response is used; anything else leaves the previous code and list in
        // place. Each accepted response redraws with the current imageMode and rebuilds the list.
        request.requestCode(loginID, templateInfo, getAppCode(), shareCategory, res -> {
            if(res instanceof Share.ShareInfo) {
                shareInfo = (Share.ShareInfo) res;
                refreshQrCode();
                buildSettingsList();
            }
        });
    }

    private void initTitleBar() {
        setTitleText("扫码取模设置");
    }

    private void refreshQrCode() {
        // The cache helpers may return null. drawTo then skips the overlay, because it draws an
        // image only for a non-empty path to an existing file.
        switch (imageMode) {
            case 1:
                renderQr(cacheDetongLogo());
                break;
            case 2:
                renderQr(cacheYinlifunLogo());
                break;
            case 3:
                renderQr(cacheLabelImage());
                break;
            case 4:
                renderLabelQr();
                break;
            default:
                renderQr("");
                break;
        }
    }

    private void renderLabelQr() {
        if (labelControl == null || qrImageView == null) {
            return;
        }

        // Example: a label "Tag" of width 40 and height 30 gives "Tag", a blank line, then "40 x
        // 30".
        String markString = labelControl.getLabelName() + "\n\n" + labelControl.getWidth() + " x " + labelControl.getHeight();

        Map<String, String> args = new HashMap<String, String>();
        args.put("Qrcode", shareInfo.scanURL);

        // renderValues stores the URL first, then renderText redraws in text mode. drawTo returns
        // early while values is null, so this order is needed.
        qrRenderer.renderValues(args);
        qrRenderer.renderText(markString);
        qrBitmap = qrRenderer.getBitmap();
        qrImageView.setImageBitmap(qrBitmap);
    }

    /**
     * Expects shareInfo to be set, which holds because it is called only after a successful
     * response.
     */
    private void renderQr(String imagePath) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("Qrcode", shareInfo.scanURL);
        args.put("Image", imagePath);

        qrRenderer.renderValues(args);

        qrBitmap = qrRenderer.getBitmap();
        if (qrImageView != null) {
            qrImageView.setImageBitmap(qrBitmap);
        }
    }

    private String cacheLabelImage() {
        if (labelControl == null) {
            return null;
        }

        // Cached by template ID in the temp directory. An existing file is reused without
        // rendering the label again.
        String cacheFile = AppPaths.TEMP_DIR + labelControl.getTemplateID() + ".png_dtmp";
        if (FileUtils.isExistingFile(cacheFile)) {
            return cacheFile;
        }

        Bitmap bitmap = labelControl.renderBitmap(false);
        if (DzBitmap.save(bitmap, cacheFile)) {
            return cacheFile;
        }
        return null;
    }

    private String cacheDetongLogo() {
        // Each logo is written to a file once and reused afterwards, because the renderer loads
        // overlays from a path.
        String cacheFile = FileUtils.appendSeparator(AppPaths.TEMP_DIR + "icon") + "dtydy.png_dtmp";
        if (FileUtils.isExistingFile(cacheFile)) {
            return cacheFile;
        }

        int id = DrawableIds.logo_detong;
        Bitmap bitmap = DzBitmap.drawableToBitmap(ResourceUtils.getDrawable(id));
        if (DzBitmap.save(bitmap, cacheFile)) {
            return cacheFile;
        }
        return null;
    }

    private String cacheYinlifunLogo() {
        String cacheFile = FileUtils.appendSeparator(AppPaths.TEMP_DIR + "icon") + "yinlifun.png_dtmp";
        if (FileUtils.isExistingFile(cacheFile)) {
            return cacheFile;
        }

        int id = DrawableIds.logo_yinlifun;
        Bitmap bitmap = DzBitmap.drawableToBitmap(ResourceUtils.getDrawable(id));

        if (DzBitmap.save(bitmap, cacheFile)) {
            return cacheFile;
        }
        return null;
    }

    private void buildSettingsList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginSection();
        String urlScan = "复制二维码";
        final String scanUrl = shareInfo.scanURL;
        // Shows the scan URL in a smaller font; tapping copies it.
        builder.addItem(new ValueItem(urlScan, scanUrl) {
            @Override
            public float getValueTextSize() {
                return ResourceUtils.getDimension(DimensionResources.DZ_MINI_FONT_HEIGHT);
            }

            @Override
            public void onClick(View view) {
                ClipboardUtils.copyToClipboard(scanUrl);
                ToastUtils.show("已复制");
            }
        });

        builder.addItem(new ValueItem("分享二维码", null) {
            @Override
            public void onClick(View view) {
                shareQrImage();
            }
        });
        builder.endSection();

        builder.beginSection();
        // Maps the option to a mode: 0 gives 0, Logo gives 1 and resets the picker to the first
        // logo, preview gives 3, intro gives 4. Rebuilding the list shows or hides the logo
        // picker.
        builder.addItem(new SeparateValueItem("附加信息", extraOptionIndex, extraOptions) {
            @Override
            protected void onValueChanged(View v, int index, int value, IOSStyleView.OnChangeType changeType) {
                // Choosing the already selected option does nothing.
                if (extraOptionIndex == value) {
                    return;
                }

                extraOptionIndex = value;
                setSelectedIndex(value);

                if (value == 0) {
                    imageMode = 0;
                    refreshQrCode();
                } else if (value == 2) {
                    imageMode = 3;
                    refreshQrCode();
                } else if (value == 3) {
                    imageMode = 4;
                    refreshQrCode();
                } else {
                    imageMode = 1;
                    selectedLogos = new ArrayList();
                    selectedLogos.add(0);
                    refreshQrCode();
                }
                buildSettingsList();
            }
        });

        if (extraOptionIndex == 1) {
            // The logo picker is listed only while the Logo option is chosen.
            builder.addItem(new SeparateImageItem(null, "Logo图标", logoIds, selectedLogos, null, 0, false) {
                @Override
                public void onSelectionChanged(List selectedIndexes) {
                    if (selectedIndexes == null || selectedIndexes.isEmpty()) {
                        return;
                    }

                    setSelectedIndexes(selectedIndexes);

                    selectedLogos = selectedIndexes;
                    // The first selected logo picks the mode: index 0 gives 1, index 1 gives 2,
                    // and a null entry falls back to 1.
                    Integer index = (Integer) selectedIndexes.get(0);
                    if (index == null) {
                        imageMode = 1;
                    } else {
                        imageMode = index + 1;
                    }

                    refreshQrCode();
                }
            });
        }
        builder.endSection();

        builder.beginSection();
        builder.addItem(new SeparateValueItem("适配App", appIndex, appNames) {
            @Override
            protected void onValueChanged(View v, int index, int value, IOSStyleView.OnChangeType changeType) {
                if (value == appIndex) {
                    return;
                }

                // Saved under the "ScanTemplateApp" preference. The app code is part of the
                // request, so a new link is fetched.
                DzApplication.prefs.put("ScanTemplateApp", value);
                appIndex = value;

                setSelectedIndex(value);
                requestShareInfo();
            }
        });
        builder.endSection();

        builder.beginSection();
        builder.addItem(new ItemTextButton(
                "重新生成二维码", ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR),
                ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR)) {
            @Override
            public void onClick(View view) {
                requestShareInfo();
            }
        });
        builder.endSection();

        // Records the first visible row and its pixel offset before replacing the adapter, then
        // restores them so the list does not jump to the top.
        int start_position = settingsListView.getFirstVisiblePosition();
        int offset_top = 0;
        View view = settingsListView.getChildAt(0);
        if (view != null) {
            offset_top = view.getTop();
        }

        settingsListView.setAdapter(builder.createAdapter());
        settingsListView.setSelectionFromTop(start_position, offset_top);
    }

    public static void start(Context context, int appIndex, String tmpPath, String tmpInfo, String shareCat, DzActivity.ActivityCallback callback) {
        ScanToTemplateActivity.appIndex = appIndex;
        ScanToTemplateActivity.templatePath = tmpPath;
        ScanToTemplateActivity.templateInfo = tmpInfo;
        ScanToTemplateActivity.shareCategory = shareCat;
        DzActivity.launchActivity(ScanToTemplateActivity.class, context, callback);
    }

    public void shareQrImage() {
        // The shared PNG is written to the share directory under a name derived from the template
        // path.
        String baseName = FileUtils.getBaseName(FileUtils.getBaseName(templatePath));
        String cacheFile = AppPaths.SHARE_DIR + baseName + ".png";

        // Deletes a file of the same template name, if present, from another app's share cache on
        // external storage before sharing.
        String qqPath = FileUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
        qqPath = FileUtils.appendSeparator(qqPath + "Android/data/com.tencent.mobileqq/cache/share/");
        qqPath = qqPath + FileUtils.getBaseName(templatePath) + ".png";

        DzBitmap.save(qrBitmap, cacheFile);
        File fileToShare = new File(cacheFile);
        if (FileUtils.isExistingFile(qqPath)) {
            FileUtils.deleteFile(qqPath);
        }

        // The file is exposed through a content URI rather than a file path, and the system
        // chooser lists the apps that can receive the image.
        Uri uri = FileUtils.getUriForFile(this, fileToShare);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, ResourceUtils.getString(StringIds.DzCommon_share)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_scan_to_template);
        initData();
        initViews();
        initTitleBar();
    }

    public static class QrCodeRenderer {

        private String labelText;
        private boolean textMode;
        private Bitmap bitmap;
        private Map values;

        /**
         * Encodes the text into a module matrix and paints it black on white.
         */
        private Bitmap createQrBitmap(String text) {
            EncodeResult qrBitData = this.encode(text);
            return BaseEncoder.createBitmap(qrBitData.matrix, Color.BLACK, Color.WHITE);
        }

        /**
         * Screen width minus 48 dp. Example: 1080 px at density 3 gives 1080 - 144 = 936.
         */
        private int getQrSize() {
            Context context = DzApplication.getContext();
            return (int) (ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 48.0F);
        }

        protected EncodeResult encode(String shareQrcode) {
            Map hints = new HashMap();
            // Level H error correction lets the code still scan with its centre covered by an
            // overlay. A zero margin leaves no quiet zone around it.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            int margin = 0;
            hints.put(EncodeHintType.MARGIN, margin);
            QRCodeEncoder qrWriter = new QRCodeEncoder(hints);
            return qrWriter.encode(shareQrcode);
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        protected void drawTo(Canvas c) {
            if (values == null) {
                return;
            }
            int qrSize = getQrSize();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            paint.setSubpixelText(true);
            paint.setDither(true);

            String qrcodeText = (String) values.get("Qrcode");
            Bitmap qrBitmap = this.createQrBitmap(qrcodeText);

            // Below 2.5x the code is scaled only by a whole factor to keep edges sharp. Example:
            // width 400 into 936 gives ratio 2.34, so it is drawn at 800 px in the top-left
            // corner. At 2.5x or more it fills the full size.
            float ratio = (float)qrSize / qrBitmap.getWidth();
            if (ratio < 2.5F) {
                // 按整数倍放大，保持二维码边缘清晰
                qrSize = qrBitmap.getWidth() * (int) (ratio + 0.0001);
            }

            float sourL = 0.0F;
            float sourT = 0.0F;
            float sourR = (float)qrSize;
            float sourB = (float)qrSize;
            RectF sourRF = new RectF(sourL, sourT, sourR, sourB);
            c.drawBitmap(qrBitmap, null, sourRF, paint);
            // The encoded bitmap is drawn only once, so it is freed right away.
            qrBitmap.recycle();

            if (this.textMode) {
                if (StringUtils.isEmpty(this.labelText)) {
                    return;
                }

                paint.setColor(Color.WHITE);
                double size = qrSize;
                // White rounded box from 40% to 60% of the drawn size; at 800 px that is 320 to
                // 480.
                double well = 0.4 * size;
                double wellEnd = 0.6 * size;
                RectF rectBg = new RectF(Math.round(well), Math.round(well), Math.round(wellEnd), Math.round(wellEnd));
                c.drawRoundRect(rectBg, 12F, 12F, paint);

                TextPaint tPaint = new TextPaint();
                tPaint.setTextSize(80F);
                tPaint.setColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

                // The text box is 18% square starting at 41%, just inside the white box. At 800 px
                // that is 144 px at offset 328.
                double boxSize = 0.18 * size;
                float left = 0.0F;
                float top = 0.0F;
                FontControl.AutoReturnMode autoRetueMode = FontControl.AutoReturnMode.Char;
                BaseControl.HorizontalAlignment hAlignment = BaseControl.HorizontalAlignment.Center;
                BaseControl.VerticalAlignment vAlignment = BaseControl.VerticalAlignment.Center;
                WrappedText wText = new WrappedText(tPaint, labelText, FontSizes.ptToMmDouble(3.0), left, top, autoRetueMode, hAlignment, vAlignment,
                        Math.round(boxSize), Math.round(boxSize));
                double textStart = size * 0.41;
                wText.drawAt(c, tPaint, Math.round(textStart), Math.round(textStart));
            } else {
                String imgPath = (String)values.get("Image");
                if (!StringUtils.isEmpty(imgPath) && FileUtils.isExistingFile(imgPath)) {
                    paint.setColor(Color.WHITE);

                    //绘制白色底框
                    double size = qrSize;
                    // The white square spans 40% to 60% and the image spans 42% to 58%, leaving a
                    // white border. All positions use the possibly reduced qrSize, so they stay
                    // centred on the code.
                    float well = (float) (0.4 * size);
                    float wellEnd = (float) (0.6 * size);
                    RectF rectBg = new RectF(well, well, wellEnd, wellEnd);
                    c.drawRect(rectBg, paint);

                    Bitmap imgBitmap = DzBitmap.loadFile(imgPath);
                    sourL = (float) (0.42 * size);
                    sourT = (float) (0.42 * size);
                    sourR = (float) (size * 0.58);
                    sourB = (float) (size * 0.58);
                    sourRF = new RectF(sourL, sourT, sourR, sourB);
                    c.drawBitmap(imgBitmap, null, sourRF, paint);
                    imgBitmap.recycle();
                }
            }
        }

        public void renderText(String text) {
            this.textMode = true;
            this.labelText = text;
            int qrSize = getQrSize();
            // The bitmap is always the full getQrSize square, even when the code is drawn smaller;
            // undrawn pixels stay transparent.
            this.bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(this.bitmap);
            this.drawTo(c);
        }

        /**
         * Resets textMode so label text from an earlier renderText call is not drawn again.
         */
        public void renderValues(Map values) {
            this.values = values;
            this.textMode = false;
            int qrSize = this.getQrSize();
            this.bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(this.bitmap);
            this.drawTo(c);
        }
    }
}
