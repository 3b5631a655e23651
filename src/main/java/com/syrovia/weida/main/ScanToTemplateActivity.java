/*
 * Shows a QR code for sharing one label template, and five mode buttons choose its center: blank,
 * one of two bundled icons, the template preview, or the template name and size as text. start
 * stores the label source statically. onCreate loads the label into an off-screen LabelView and
 * requests a share code for it. Modes 0–3 draw nothing until shareInfo is set, because the code
 * content is its scan URL. QrCodeRenderer holds the last parameters and bitmap across calls. Other
 * buttons copy the URL, share the image through a send chooser, pick an app, or open
 * ScanToSelectTemplateActivity for the label's folder.
 */
package com.syrovia.weida.main;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import barcode.core.qrcode.encoder.EncodeResult;
import barcode.core.qrcode.encoder.QRBitmapConverter;
import barcode.core.qrcode.encoder.QRCodeEncoder;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.share.Share;
import com.syrovia.common.ClipboardUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import app.storage.AppPaths;
import com.syrovia.editor.label.utils.TextLayout;
import com.syrovia.editor.label.utils.UnitUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.weida.base.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ScanToTemplateActivity extends BaseActivity  {

    private ImageView qrCodeView;
    private RelativeLayout noneButton, dtydyButton, yinlifunButton, previewButton, aboutButton;
    private TextView noneText, previewText, aboutText, scanUrlText;
    /**
     * 0 is the default "none" mode, 1 and 2 are the two icons, 3 is the preview and 4 is the
     * name-and-size text; values outside 1–4 take the default branches.
     */
    private int selectedMode;

    private LabelControl labelControl;
    private QrCodeRenderer renderer;
    /**
     * The last bitmap shown, which is also the one onShareQRCodeClick saves; null until the first
     * render.
     */
    private Bitmap qrBitmap;
    /**
     * Set to "7" in initLabel and sent unchanged with both share-code requests.
     */
    String shareType;
    /**
     * Null until filled; showQrCode, showScanUrl and onCopyUrlClick read it.
     */
    Share.ShareInfo shareInfo;
    TextView selectAppText;

    /**
     * Static for the same reason as in ScanToSelectTemplateActivity: start sets it before the
     * instance exists.
     */
    private static String labelSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_template);
        initLabel();
        initViews();
        initTitleBar();
        updateButtonStates();
    }

    private void initViews() {
        qrCodeView = findViewById(R.id.qrcode_view);// 填图二维码View

        noneButton = findViewById(R.id.btn_none);// 无模板没图
        dtydyButton = findViewById(R.id.btn_dtydy);// 使用图标填图
        yinlifunButton = findViewById(R.id.btn_yinlifun);// 使用另一图标填图
        previewButton = findViewById(R.id.btn_preview_template);// 使用模板预览图填图
        aboutButton = findViewById(R.id.btn_about_template);// 使用模板信息填图

        noneText = findViewById(R.id.text_none);// 无模板没图
        previewText = findViewById(R.id.text_preview_template);// 模板预览图
        aboutText = findViewById(R.id.text_about_template);// 模板信息
        scanUrlText = findViewById(R.id.text_scanUrl);// 扫码链接
        selectAppText = findViewById(R.id.btn_select_app);// 选择应用按钮
    }

    private String getLabelImagePath() {
        if (labelControl == null) return null;// 获取模板预览图
        // Cached per label id; an existing file is returned as-is without rendering the preview
        // again.
        String ret = AppPaths.TEMP_DIR + labelControl.getLabelId() + ".png_dtmp";// 文件路径名
        if (FileUtils.isExistingFile(ret)) {
            return ret;
        }
        // Returns null when saving the preview fails.
        if (DzBitmap.save(labelControl.getPreviewBitmap(false), ret)) {
            return ret;
        }
        return null;
    }

    /**
     * 获取图标的缓存文件路径，不存在时生成
     */

    private String getDtydyIconPath() {
        // appendSeparator gives the folder path a trailing separator before the file name is
        // added.
        String dir = FileUtils.appendSeparator(AppPaths.TEMP_DIR + "icon");
        String ret = dir + "dtydy.png_dtmp";
        if (FileUtils.isExistingFile(ret)) {
            return ret;
        }
        // Only the first call renders the drawable to a file; later calls reuse it.
        Bitmap bmp = DzBitmap.fromDrawable(ResourceUtils.getDrawable(R.drawable.icon_dtydy));
        if (DzBitmap.save(bmp, ret)) {
            return ret;
        }
        return null;
    }

    private String getYinlifunIconPath() {
        String dir = FileUtils.appendSeparator(AppPaths.TEMP_DIR + "icon");
        String ret = dir + "yinlifun.png_dtmp";
        if (FileUtils.isExistingFile(ret)) {
            return ret;
        }
        Bitmap bmp = DzBitmap.fromDrawable(ResourceUtils.getDrawable(R.drawable.icon_yinlifun));
        if (DzBitmap.save(bmp, ret)) {
            return ret;
        }
        return null;
    }

    private void initLabel() {
        LabelView labelView = new LabelView(this);// 创建一个模板视图，用于获取模板预览图
        // The view is never added to the layout; it only loads the label named by labelSource and
        // exposes its control.
        labelView.loadLabelFromName(labelSource);
        labelControl = labelView.getLabelControl();

        // Must be set before requestShareCode, which sends it.
        shareType = "7";

        // Needs labelControl, assigned just above, because requestShareCode reads its label id.
        requestShareCode();// 请求该模板的分享码

        // Every mode click draws through this renderer.
        renderer = new QrCodeRenderer();// 创建生成二维码的对象
    }

    /**
     * 根据当前模式更新按钮背景和文字颜色
     */
    private void updateButtonStates() {
        // Exactly one button gets the selected shape. Only the none, preview and about buttons
        // have text views, so the icon modes recolor no text of their own.
        switch (selectedMode) {
            case 1:
                noneButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                dtydyButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button_selected));
                yinlifunButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                previewButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                aboutButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                noneText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                previewText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                aboutText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                break;
            case 2:
                noneButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                dtydyButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                yinlifunButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button_selected));
                previewButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                aboutButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                noneText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                previewText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                aboutText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                break;
            case 3:
                noneButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                dtydyButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                yinlifunButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                previewButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button_selected));
                aboutButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                noneText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                previewText.setTextColor(ResourceUtils.getColor(R.color.white));
                aboutText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                break;
            case 4:
                noneButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                dtydyButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                yinlifunButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                previewButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                aboutButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button_selected));
                noneText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                previewText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                aboutText.setTextColor(ResourceUtils.getColor(R.color.white));
                break;
            default:
                noneButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button_selected));
                dtydyButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                yinlifunButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                previewButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                aboutButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_button));
                noneText.setTextColor(ResourceUtils.getColor(R.color.white));
                previewText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                aboutText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                break;
        }
    }

    private void initTitleBar() {
        setTitleText("扫码取模设置（1级作弊）");
        selectAppText.setText("微打");
    }

    private void updateQrCode() {
        // Modes 1–3 and the default go through showQrCode, which does nothing until shareInfo is
        // set; mode 4 draws the text center instead.
        switch (selectedMode) {
            case 1:
                showQrCode(getDtydyIconPath());
                break;
            case 2:
                showQrCode(getYinlifunIconPath());
                break;
            case 3:
                showQrCode(getLabelImagePath());
                break;
            case 4:
                renderQrCode();
                break;
            default:
                // An empty image path gives a plain QR code with no center picture.
                showQrCode("");
                break;
        }
    }

    /**
     * 生成中心显示模板名称和尺寸的二维码
     */
    private void renderQrCode() {
        if (labelControl == null) return;
        // Example: a label named "Tag" of size 40 by 30 gives "Tag\n40 x 30".
        String text = labelControl.getLabelName() + "\n" + labelControl.getWidth() + " x " + labelControl.getHeight();

        if (qrCodeView != null) {
            // generateLabel reuses the params from the last generateQr call for the code content;
            // before any such call, draw returns at once and the new bitmap stays blank.
            renderer.generateLabel(text);
            qrBitmap = renderer.getBitmap();
            qrCodeView.setImageBitmap(qrBitmap);
        }
    }

    final void showScanUrl() {
        // Requires shareInfo to be set. Mode 4 is left as drawn, while other modes are redrawn
        // with the new URL.
        scanUrlText.setText(shareInfo.scanURL);
        if (selectedMode != 4) {
            updateQrCode();
        }
    }

    /**
     * 请求当前模板的分享码
     */
    final void requestShareCode() {
        String label = labelControl.getLabelId();
        String id = null;
        // The request id depends on the source: "Online" sources use a fixed id and "Remote"
        // sources use the login id. Any other source, or an empty id, sends no request, so
        // shareInfo stays null.
        if (StringUtils.contains(labelSource, "Online")) {
            id = "<ONLINE_LOGIN_ID>";
        } else if (StringUtils.contains(labelSource, "Remote")) {
            id = LoginManager.getLoginID(); // 用户登录后，返回登录账户
        }
        if (StringUtils.isEmpty(id)) return;

        // The reply goes to ShareOneCodeListener, which is given this activity.
        new Share.ShareRequest()
                .requestOneCode(id, label, shareType, new ShareOneCodeListener(this));
    }

    public void onBtnAboutTempClick(View view) {
        // The mode numbers set by these handlers must match the cases in updateButtonStates and
        // updateQrCode.
        selectedMode = 4;
        updateButtonStates();
        updateQrCode();
    }

    public void onBtnDTYDYClick(View view) {
        selectedMode = 1;
        updateButtonStates();
        updateQrCode();
    }

    public void onBtnNoneClick(View view) {
        selectedMode = 0;
        updateButtonStates();
        updateQrCode();
    }

    public void onBtnPreviewTempClick(View view) {
        selectedMode = 3;
        updateButtonStates();
        updateQrCode();
    }

    public void onBtnYLFClick(View view) {
        selectedMode = 2;
        updateButtonStates();
        updateQrCode();
    }

    /**
     * 复制扫码链接
     * @param view
     */
    public void onCopyUrlClick(View view) {
        if (shareInfo == null) return;
        ClipboardUtils.copy(shareInfo.scanURL);
        ToastUtils.show("已复制");
    }

    /**
     * 选择扫码使用的应用
     * @param view
     */
    public void onSelectAppClick(View view) {
        // Offers three app names as an action sheet with a cancel entry; the choice goes to
        // SelectAppItemListener.
        new SelectAppAlertView(
                this,
                null,
                null,
                ResourceUtils.getString(R.string.str_cancel),
                new String[]{"微打", "星河助手", "青木商店"},
                null,
                this,
                AlertView.Style.ActionSheet,
                new SelectAppItemListener(this)
        ).show();
    }

    /**
     * 选择多个模板
     * @param view
     */
    public void onSelectMoreTemplateClick(View view) {
        // Passes the label's parent folder as the source, so the selection screen's Online/Remote
        // check runs on the folder path; its result goes to SelectTemplateResultListener.
        ScanToSelectTemplateActivity.start(this, FileUtils.getParentPath(labelSource), new SelectTemplateResultListener(this));
        ToastUtils.show("选择多个模板按钮被点击");
    }

    public void onShareQRCodeClick(View view) {
        // The share file is named from the label source with getBaseName applied twice and is
        // placed in the share folder.
        String path = AppPaths.SHARE_DIR + FileUtils.getBaseName(FileUtils.getBaseName(labelSource)) + ".png";
        String qqPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Builds a same-named path in another app's cache share folder on external storage; any
        // file already there is deleted before sharing.
        qqPath = FileUtils.appendSeparator(FileUtils.appendSeparator(qqPath) + "Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getBaseName(labelSource) + ".png";
        // Saves whatever bitmap was last rendered, in any mode.
        DzBitmap.save(qrBitmap, path);
        File photo = new File(path);
        if (FileUtils.isExistingFile(qqPath)) {
            FileUtils.deleteFile(qqPath);
        }
        // getUri turns the saved file into the Uri given to the chooser as the stream extra.
        Uri photoURI = FileUtils.getUri(this, photo);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.STREAM", photoURI);
        startActivity(Intent.createChooser(intent, ResourceUtils.getString(R.string.dzview_msg_share)));
    }

    /**
     * 请求多个模板的分享码
     * @param shareURl
     */
    void requestMoreQrCode(String shareURl) {
        // Chooses the id the same way as requestShareCode, but sends a share URL instead of a
        // label id and replies to ShareMoreCodeListener.
        String id = null;
        if (StringUtils.contains(labelSource, "Online")) {
            id = "<ONLINE_LOGIN_ID>";
        } else if (StringUtils.contains(labelSource, "Remote")) {
            id = LoginManager.getLoginID();
        }
        if (StringUtils.isEmpty(id)) return;
        new Share.ShareRequest()
                .requestMoreCode(id, shareURl, shareType, new ShareMoreCodeListener(this));
    }

    /**
     * msg is the path of the center image, or empty for none.
     */
    private void showQrCode(String msg) {
        if (shareInfo == null) return;
        Map<String, String> params = new HashMap<>();
        // Nothing is drawn until shareInfo is set, because the URL is read directly from it. An
        // empty image path gives a QR code with no center picture.
        params.put("Qrcode", shareInfo.scanURL);
        params.put("Image", msg);
        renderer.generateQr(params);
        qrBitmap = renderer.getBitmap();
        if (qrCodeView != null) {
            qrCodeView.setImageBitmap(qrBitmap);
        }
    }

    /**
     * 启动
     * @param context
     * @param source 模板
     * @param listener 监听器
     */
    public static void start(Context context, String source, DzActivity.ResultCallback listener) {
        labelSource = source;
        DzActivity.launch(ScanToTemplateActivity.class, context, listener);
    }

    /**
     * 二维码渲染类
     */
    public static class QrCodeRenderer {
        /**
         * Set only by generateQr and kept across calls, so label mode reuses the last code
         * content.
         */
        private Map<String, String> params;// 二维码内容和中心图片路径
        private String labelText;// 填图二维码的文本
        /**
         * Chooses between the text branch and the image branch in draw.
         */
        private boolean labelMode;
        private Bitmap bitmap;

        private Bitmap createQrBitmap(String text) {
            EncodeResult result = encode(text);
            // Draws black modules on white.
            return QRBitmapConverter.toBitmap(result.matrix, Color.BLACK, Color.WHITE);// 生成二维码图片
        }

        public void generateQr(Map<String, String> params) {

            this.params = params;// 默认生成成填图的二维码
            labelMode = false;
            bitmap = Bitmap.createBitmap(getSize(), getSize(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
        }

        public void generateLabel(String text) {

            labelMode = true;
            labelText = text;
            bitmap = Bitmap.createBitmap(getSize(), getSize(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
        }

        // 获取Bitmap二维码尺寸大小
        private int getSize() {
            Context context = DzApplication.getContext();
            // Example: 1080 px screen width at density 3 gives 1080 − 3 × 48 = 936 px.
            return (int) (ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 48.0F);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        protected void draw(Canvas canvas) {
            if (params == null) return;
            final int size = getSize();
            Paint paint = new Paint();
            paint.setAntiAlias(true);// 启用抗锯齿
            // Disabling filtering keeps enlarged modules sharp-edged instead of blurring them.
            paint.setFilterBitmap(false);// 不启用双线性插值
            paint.setSubpixelText(true);// 启用像素微调
            paint.setDither(true);
            // This local shadows the field bitmap, so recycling it below leaves the result
            // untouched.
            Bitmap bitmap = createQrBitmap(params.get("Qrcode"));// 生成二维码图片

            float scale = ((float) size) / bitmap.getWidth();// 界面显示拉伸倍数
            // Below 2.5× the code is scaled by a whole-number factor so every module covers the
            // same pixel count; otherwise it is stretched to full size. Example: width 400 and
            // size 936 give scale 2.34, so realSize is 400 × 2 = 800. The 0.0001 keeps a value
            // such as 2.9999 from truncating to 2.
            int realSize = scale < 2.5f ? bitmap.getWidth() * (int) (scale + 0.0001) : size;// 真实二维码尺寸

            canvas.drawBitmap(bitmap, null, new RectF(0, 0, realSize, realSize), paint);// 绘制二维码真实尺寸
            bitmap.recycle();

            String logo;
            if (labelMode) {
                if (StringUtils.isEmpty(labelText)) return;
                paint.setColor(Color.WHITE);
                // Blanks the middle 20% of the code; at realSize 800 that is 320 to 480, and the
                // content then sits in 0.42–0.58, 336 to 464.
                float logoStart = (float) (0.4 * realSize);// Logo位置
                float logoEnd = (float) (0.6 * realSize);
                canvas.drawRect(new RectF(logoStart, logoStart, logoEnd, logoEnd), paint);
                Paint textPaint = new Paint();
                textPaint.setColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
                // Text at 3 units converted to pixels wraps by character and is centered in a
                // square box 0.16 × realSize wide.
                TextLayout textLayout = new TextLayout(textPaint, labelText, UnitUtils.toPixels(3.0),   // 生成文本信息
                        0, 0, FontControl.AutoReturnMode.Char, BaseControl.HorizontalAlignment.Center, BaseControl.VerticalAlignment.Center,
                        (float) (0.16 * realSize), (float) (0.16 * realSize));
                textLayout.draw(canvas, textPaint, (float) (0.42 * realSize), (float) (0.42 * realSize));// 绘制文本
                return;
            }

            // 填图二维码
            logo = params.get("Image");
            // An empty path leaves a plain code, and so does a path whose file does not exist.
            if (StringUtils.isEmpty(logo)) return;
            if (FileUtils.isExistingFile(logo)) {
                paint.setColor(Color.WHITE);
                float logoStart = (float) (0.4 * realSize);// Logo位置
                float logoEnd = (float) (0.6 * realSize);
                canvas.drawRect(new RectF(logoStart, logoStart, logoEnd, logoEnd), paint);
                // The logo is stretched into the 0.42–0.58 square whatever its aspect ratio.
                bitmap = DzBitmap.loadFile(logo);
                canvas.drawBitmap(bitmap, null, new RectF((float) (0.42 * realSize), (float) (0.42 * realSize), (float) (0.58 * realSize), (float) (0.58 * realSize)), paint);
                bitmap.recycle();
            }
        }

        protected EncodeResult encode(String text) {
            Map<String, Object> hs = new HashMap<>();
            // Quality-level error correction adds redundancy for the modules hidden under the
            // center.
            hs.put("ERROR_CORRECTION", QRCodeControl.EccLevel.Quality);
            // With no margin the encoded matrix has no quiet zone, so the code fills realSize edge
            // to edge.
            hs.put("MARGIN", 0);
            QRCodeEncoder enc = new QRCodeEncoder(hs);
            return enc.encode(text);
        }
    }
}
