/*
 * Shows label templates from one folder as pages, one template per page. Each page has a preview,
 * the template's size, gap type and material, ratings for the material's properties, and a button
 * that copies the template into the local folder and passes it to a listener. mCurrPage drives
 * everything: refreshCache derives the current template, its material record, its preview path and
 * its downloaded flag from it, and refreshView repaints every panel from those fields, so each
 * page change runs refreshCache before refreshView. The seven material sections share
 * mSelectProductParamIndex, which a section click sets and every repaint replays. Only the folder
 * path and the template list are saved across recreation.
 */
package com.syrovia.cloud.scan;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import app.ids.ColorResources;
import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ViewIds;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.productInfo.ProductInfo;
import com.syrovia.cloud.productInfo.ProductInfoManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import app.storage.AppPaths;

/**
 * Built either with a folder, a template list and a listener, or empty by the system, in which
 * case onCreate restores the folder and list. Views are bound in onCreateView, so every refresh
 * method assumes onCreateView has already run.
 */
public class RibbonTemplateFragment extends DzBaseFragment {

    /**
     * Receives the template the user chose to use after its files were copied into the local
     * folder; editLabel is its only caller.
     */
    public interface OnUseDownloadedTemplateClickListener {
        void onUse(WdLabelTemplate wdLabelTemplate);
    }

    /**
     * editLabel checks this for null before calling it.
     */
    private OnUseDownloadedTemplateClickListener mListener;
    /**
     * Folder holding the template files. File names are appended to it directly, as in mFilePath +
     * fileName, so it must end with a path separator for the joined paths to be valid.
     */
    private String mFilePath;
    /**
     * One entry per page: page n shows element n - 1.
     */
    private List<WdLabelTemplate> mLabelInfoList;
    /**
     * Template of the current page, set by refreshCache; null only when the list holds a null
     * entry, which the refresh steps then treat as missing data.
     */
    private WdLabelTemplate mCurrLabelInfo;
    /**
     * Full path of the current template's file, or null when refreshCache found no such file.
     */
    private String mCurrLabelPath;
    /**
     * Material record looked up by the template's material name; when it is null, the meters and
     * about panel are not refreshed.
     */
    private ProductInfo.BiaoQianCaiZhiInfo mProductInfo;
    /**
     * 1-based page number, kept between 1 and mTotalPage by the page buttons; stays 0 when the
     * list is null or empty.
     */
    private int mCurrPage;
    /**
     * Equals the list size, set once in initData.
     */
    private int mTotalPage;
    /**
     * Selected material section: 0 to 5 are the six rated properties in layout order, 6 is the
     * temperature section. It is not reset on paging, so the chosen section carries over to the
     * next template.
     */
    private int mSelectProductParamIndex;
    /**
     * Page numbers whose template the download button has copied in this fragment instance. Not
     * saved in onSaveInstanceState, so it starts empty again after recreation.
     */
    private List<Integer> mDownloadLabelPageList;
    /**
     * Whether mDownloadLabelPageList contains mCurrPage, recomputed by refreshCache; it chooses
     * the button's tint, its text and what a tap does.
     */
    private boolean mIsDownloaded;

    private TextView mLastPageView;
    private TextView mTitleView;
    private TextView mNextPageView;

    private LinearLayout mLabelLayout;
    private LabelView mLabelView;
    private TextView mDownloadView;

    private TextView mTemplateNameTitleView;
    private TextView mTemplateNameContentView;
    private TextView mTemplateSizeTitleView;
    private TextView mTemplateSizeContentView;
    private TextView mTemplateTypeTitleView;
    private TextView mTemplateTypeContentView;
    private TextView mTemplateMaterialTitleView;
    private TextView mTemplateMaterialContentView;
    private TextView mTemplateRotationTitleView;
    private TextView mTemplateRotationContentView;

    /**
     * Picture for the selected material section, swapped by each section click.
     */
    private ImageView mLabelParamImageView;

    /**
     * Each property group is a clickable section holding five bars that form a rating meter,
     * painted by the matching refresh...ColorView method.
     */
    private LinearLayout mFangSiXingLayout;
    private View mFangSiXingColorView1;
    private View mFangSiXingColorView2;
    private View mFangSiXingColorView3;
    private View mFangSiXingColorView4;
    private View mFangSiXingColorView5;

    private LinearLayout mFangShuiXingLayout;
    private View mFangShuiXingColorView1;
    private View mFangShuiXingColorView2;
    private View mFangShuiXingColorView3;
    private View mFangShuiXingColorView4;
    private View mFangShuiXingColorView5;

    private LinearLayout mFangYouXingLayout;
    private View mFangYouXingColorView1;
    private View mFangYouXingColorView2;
    private View mFangYouXingColorView3;
    private View mFangYouXingColorView4;
    private View mFangYouXingColorView5;

    private LinearLayout mNaiMoCaXingLayout;
    private View mNaiMoCaXingColorView1;
    private View mNaiMoCaXingColorView2;
    private View mNaiMoCaXingColorView3;
    private View mNaiMoCaXingColorView4;
    private View mNaiMoCaXingColorView5;

    private LinearLayout mZhanTieLaoGuXingLayout;
    private View mZhanTieLaoGuXingColorView1;
    private View mZhanTieLaoGuXingColorView2;
    private View mZhanTieLaoGuXingColorView3;
    private View mZhanTieLaoGuXingColorView4;
    private View mZhanTieLaoGuXingColorView5;

    private LinearLayout mKangZiWaiXianXingLayout;
    private View mKangZiWaiXianXingColorView1;
    private View mKangZiWaiXianXingColorView2;
    private View mKangZiWaiXianXingColorView3;
    private View mKangZiWaiXianXingColorView4;
    private View mKangZiWaiXianXingColorView5;

    /**
     * The temperature section shows text instead of bars.
     */
    private LinearLayout mShiYongWenDuLayout;
    private TextView mShiYongWenDuContentView;
    private TextView mProductAboutTitleView;
    private TextView mProductAboutContentView;

    /**
     * Keeps the given list itself, not a copy; its size becomes the page count in initData.
     */
    public RibbonTemplateFragment(String filePath, List<WdLabelTemplate> list, OnUseDownloadedTemplateClickListener listener) {
        mFilePath = filePath;
        mLabelInfoList = list;
        mListener = listener;
    }

    /**
     * Used when the system recreates the fragment: onCreate reads the folder and the templates back
     * from the saved state, and there is no listener.
     */
    public RibbonTemplateFragment() {
    }

    public void refreshContentWidthLanguage() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On recreation the folder and the template list come back from the strings written by
        // onSaveInstanceState; on first creation the bundle is null and the constructor's values
        // stay.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString("filePath");
            // The list was stored as a JSON array string, so fastjson builds new WdLabelTemplate
            // objects here rather than reusing the instances first passed in.
            mLabelInfoList = JSON.parseArray(savedInstanceState.getString("templates"), WdLabelTemplate.class);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", mFilePath);
        // Only these two values are saved; the page, the selected section and the downloaded pages
        // start over after recreation.
        outState.putString("templates", JSON.toJSONString(mLabelInfoList));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView binds every view the refresh methods write to, initData sets the
        // page and cached fields those methods read, and only then does refreshView paint.
        View view = inflater.inflate(LayoutIds.layout_ribbon_template_dialog, container, false);
        initView(view);

        initData();

        refreshView();

        return view;
    }

    private void initData() {
        // The list is expected to be non-empty: with a null or empty list mCurrPage stays 0 and
        // refreshCache below reads index mCurrPage - 1.
        if (mLabelInfoList != null && !mLabelInfoList.isEmpty()) {
            mCurrPage = 1;
            mTotalPage = mLabelInfoList.size();
        }

        // Created here, in the view path, so every newly created view starts with no downloaded
        // pages.
        mDownloadLabelPageList = new ArrayList<>();

        // Fills the current-page fields before onCreateView calls refreshView.
        refreshCache();
    }

    /**
     * Binds every view and attaches click handlers to the two page arrows, the download button and
     * the seven material sections.
     */
    private void initView(View view) {
        mLastPageView = view.findViewById(ViewIds.tv_last_page);
        mLastPageView.setOnClickListener(v -> onLastPageViewClick());

        mTitleView = view.findViewById(ViewIds.tv_title);

        mNextPageView = view.findViewById(ViewIds.tv_next_page);
        mNextPageView.setOnClickListener(v -> onNextPageViewClick());

        mLabelLayout = view.findViewById(ViewIds.layout_label_view);
        mLabelView = view.findViewById(ViewIds.lv_listview);
        // Gives the preview the app-wide manager before refreshLabelView loads any label into it.
        mLabelView.setGlobalManager(GlobalManager.sGlobalManager);
        mDownloadView = view.findViewById(ViewIds.tv_download);
        mDownloadView.setOnClickListener(v -> onDownloadViewClick());

        mTemplateNameTitleView = view.findViewById(ViewIds.tv_template_name_title);
        mTemplateNameContentView = view.findViewById(ViewIds.tv_template_name_content);
        mTemplateSizeTitleView = view.findViewById(ViewIds.tv_template_size_title);
        mTemplateSizeContentView = view.findViewById(ViewIds.tv_template_size_content);
        mTemplateTypeTitleView = view.findViewById(ViewIds.tv_template_type_title);
        mTemplateTypeContentView = view.findViewById(ViewIds.tv_template_type_content);
        mTemplateMaterialTitleView = view.findViewById(ViewIds.tv_template_material_title);
        mTemplateMaterialContentView = view.findViewById(ViewIds.tv_template_material_content);
        mTemplateRotationTitleView = view.findViewById(ViewIds.tv_template_rotation_title);
        mTemplateRotationContentView = view.findViewById(ViewIds.tv_template_rotation_content);
        mLabelParamImageView = view.findViewById(ViewIds.img_label_param);

        // Section clicks only change the selection and the about panel; the bars themselves are
        // painted by refreshProductInfoView.
        mFangSiXingLayout = view.findViewById(ViewIds.layout_procuct_fangsixing);
        mFangSiXingLayout.setOnClickListener(v -> onFangSixingViewClick());
        mFangSiXingColorView1 = view.findViewById(ViewIds.fangsixing1);
        mFangSiXingColorView2 = view.findViewById(ViewIds.fangsixing2);
        mFangSiXingColorView3 = view.findViewById(ViewIds.fangsixing3);
        mFangSiXingColorView4 = view.findViewById(ViewIds.fangsixing4);
        mFangSiXingColorView5 = view.findViewById(ViewIds.fangsixing5);

        mFangShuiXingLayout = view.findViewById(ViewIds.layout_procuct_fangshuixing);
        mFangShuiXingLayout.setOnClickListener(v -> onFangShuixingViewClick());
        mFangShuiXingColorView1 = view.findViewById(ViewIds.fangshuixing1);
        mFangShuiXingColorView2 = view.findViewById(ViewIds.fangshuixing2);
        mFangShuiXingColorView3 = view.findViewById(ViewIds.fangshuixing3);
        mFangShuiXingColorView4 = view.findViewById(ViewIds.fangshuixing4);
        mFangShuiXingColorView5 = view.findViewById(ViewIds.fangshuixing5);

        mFangYouXingLayout = view.findViewById(ViewIds.layout_procuct_fangyouxing);
        mFangYouXingLayout.setOnClickListener(v -> onFangYouxingViewClick());
        mFangYouXingColorView1 = view.findViewById(ViewIds.fangyouxing1);
        mFangYouXingColorView2 = view.findViewById(ViewIds.fangyouxing2);
        mFangYouXingColorView3 = view.findViewById(ViewIds.fangyouxing3);
        mFangYouXingColorView4 = view.findViewById(ViewIds.fangyouxing4);
        mFangYouXingColorView5 = view.findViewById(ViewIds.fangyouxing5);

        mNaiMoCaXingLayout = view.findViewById(ViewIds.layout_procuct_naimocaxing);
        mNaiMoCaXingLayout.setOnClickListener(v -> onNaiMoCaxingViewClick());
        mNaiMoCaXingColorView1 = view.findViewById(ViewIds.naimocaxing1);
        mNaiMoCaXingColorView2 = view.findViewById(ViewIds.naimocaxing2);
        mNaiMoCaXingColorView3 = view.findViewById(ViewIds.naimocaxing3);
        mNaiMoCaXingColorView4 = view.findViewById(ViewIds.naimocaxing4);
        mNaiMoCaXingColorView5 = view.findViewById(ViewIds.naimocaxing5);

        mZhanTieLaoGuXingLayout = view.findViewById(ViewIds.layout_procuct_zhantielaoguxing);
        mZhanTieLaoGuXingLayout.setOnClickListener(v -> onZhanTieLaoGuxingViewClick());
        mZhanTieLaoGuXingColorView1 = view.findViewById(ViewIds.zhantielaoguxing1);
        mZhanTieLaoGuXingColorView2 = view.findViewById(ViewIds.zhantielaoguxing2);
        mZhanTieLaoGuXingColorView3 = view.findViewById(ViewIds.zhantielaoguxing3);
        mZhanTieLaoGuXingColorView4 = view.findViewById(ViewIds.zhantielaoguxing4);
        mZhanTieLaoGuXingColorView5 = view.findViewById(ViewIds.zhantielaoguxing5);

        mKangZiWaiXianXingLayout = view.findViewById(ViewIds.layout_procuct_kangziwaixianxing);
        mKangZiWaiXianXingLayout.setOnClickListener(v -> onKangZiWaiXianxingViewClick());
        mKangZiWaiXianXingColorView1 = view.findViewById(ViewIds.kangziwaixianxing1);
        mKangZiWaiXianXingColorView2 = view.findViewById(ViewIds.kangziwaixianxing2);
        mKangZiWaiXianXingColorView3 = view.findViewById(ViewIds.kangziwaixianxing3);
        mKangZiWaiXianXingColorView4 = view.findViewById(ViewIds.kangziwaixianxing4);
        mKangZiWaiXianXingColorView5 = view.findViewById(ViewIds.kangziwaixianxing5);

        mShiYongWenDuLayout = view.findViewById(ViewIds.layout_procuct_shiyongwendu);
        mShiYongWenDuLayout.setOnClickListener(v -> onShiYongWenDuViewClick());
        mShiYongWenDuContentView = view.findViewById(ViewIds.shiyongwendu);
        mProductAboutTitleView = view.findViewById(ViewIds.tv_product_about_title);
        mProductAboutContentView = view.findViewById(ViewIds.tv_product_about_content);
    }

    /**
     * On page 1 the click only clamps and returns. Otherwise, say on page 3 of 5, mCurrPage
     * becomes 2, refreshCache reloads the fields from element 1, and refreshView repaints;
     * refreshTitleView also hides this button whenever page 1 is shown.
     */
    private void onLastPageViewClick() {
        if (mCurrPage <= 1) {
            mCurrPage = 1;
            return;
        }

        mCurrPage--;

        refreshCache();

        refreshView();
    }

    /**
     * Mirror of onLastPageViewClick: at mTotalPage it only clamps; from page 4 of 5 it moves to
     * page 5, after which refreshTitleView hides the next button.
     */
    private void onNextPageViewClick() {
        if (mCurrPage >= mTotalPage) {
            mCurrPage = mTotalPage;
            return;
        }

        mCurrPage++;

        refreshCache();

        refreshView();
    }

    /**
     * Repaints every panel from the cached page fields, so refreshCache must have run for the
     * current page first, or the previous page's data is shown.
     */
    private void refreshView() {
        refreshTitleView();

        refreshLabelView();

        refreshDownloadButtonView();

        // Reads mCurrLabelInfo and mProductInfo; through getGapType it also loads the label file
        // for the paper type.
        refreshLabelInfoView();

        refreshProductInfoView();

        refreshContentView();
    }

    /**
     * Writes the fixed captions and reapplies the title and download text, so all captions are set
     * again on every repaint.
     */
    private void refreshContentView() {
        mLastPageView.setText("上一张");

        refreshTitleContent();

        mNextPageView.setText("下一张");

        refreshDownloadContent();

        refreshLabelName();
    }

    private void refreshProductInfoView() {
        // With no material record nothing below runs, so the bars, section highlight and about
        // panel keep what they showed before.
        if (mProductInfo == null) {
            return;
        }

        refreshFangSiXingColorView();
        refreshFangShuiXingColorView();
        refreshFangYouXingColorView();
        refreshNaiMoCaXingColorView();
        refreshZhanTieLaoGuXingColorView();
        refreshKangZiWaiXianXingColorView();
        refreshShiYongWenDuColorView();

        // Replays the stored selection so the highlight, picture and about text match the new
        // page's material; an index outside 0 to 6 falls back to section 0.
        switch (mSelectProductParamIndex) {
            case 0:
                onFangSixingViewClick();
                break;
            case 1:
                onFangShuixingViewClick();
                break;
            case 2:
                onFangYouxingViewClick();
                break;
            case 3:
                onNaiMoCaxingViewClick();
                break;
            case 4:
                onZhanTieLaoGuxingViewClick();
                break;
            case 5:
                onKangZiWaiXianxingViewClick();
                break;
            case 6:
                onShiYongWenDuViewClick();
                break;
            default:
                onFangSixingViewClick();
                break;
        }
    }

    private void refreshLabelView() {
        // Only an existing file is loaded; otherwise the preview is left showing whatever it held.
        if (FileUtils.isExistingFile(mCurrLabelPath)) {
            mLabelView.loadLabelFromName(mCurrLabelPath);
        }
    }

    /**
     * Derives all per-page fields from mCurrPage. Example: on page 2 it reads element 1, looks up
     * that template's material by name, joins mFilePath with the template's file name for the
     * preview path, and checks whether page 2 was downloaded.
     */
    private void refreshCache() {
        // List.get throws when mCurrPage - 1 is outside the list, so mCurrPage must stay within 1
        // to mTotalPage.
        mCurrLabelInfo = mLabelInfoList.get(mCurrPage - 1);

        // A null entry returns here and leaves mProductInfo, mCurrLabelPath and mIsDownloaded as
        // the previous page set them.
        if (mCurrLabelInfo == null) {
            return;
        }

        mProductInfo = ProductInfoManager.getProductInfoWithName(mCurrLabelInfo.BiaoQianCaiZhiName);

        mCurrLabelPath = mFilePath + mCurrLabelInfo.fileName();
        // Cleared when the file is absent, so refreshLabelView skips loading it.
        if (!FileUtils.isExistingFile(mCurrLabelPath)) {
            mCurrLabelPath = null;
        }

        // Pages are recorded by number, not by template ID, so the flag belongs to a position in
        // the list.
        mIsDownloaded = mDownloadLabelPageList != null && mDownloadLabelPageList.contains(mCurrPage);
    }

    /**
     * Picks the about-panel text by section: indices 0 to 5 return the matching property text from
     * the record; 6 and any other index build three lines giving the labelling, use and best
     * storage temperatures.
     */
    private String getShownProductContent() {
        if (mProductInfo == null) {
            // Empty string rather than null because the result goes straight into setText.
            return "";
        }

        switch (mSelectProductParamIndex) {
            case 0:
                return mProductInfo._fangSiXing;
            case 1:
                return mProductInfo._fangShuiXing;
            case 2:
                return mProductInfo._fangYouXing;
            case 3:
                return mProductInfo._naiMoCaXing;
            case 4:
                return mProductInfo._zhanTieLaoGuXing;
            case 5:
                return mProductInfo._kangZiWaiXianXing;
            default:
                return "贴标温度：" +
                        mProductInfo.tieBiaoWenDu +
                        "\n使用温度：" +
                        mProductInfo.shiYongWenDu +
                        "\n最佳保存温度：" +
                        mProductInfo.zuiJiaBaoCunWenDu;
        }
    }

    /**
     * Returns the testing-standard name for the selected section, or null when there is no record,
     * no standards entry for its key, or the section has no standard.
     */
    private String getStandard() {
        if (mProductInfo == null) {
            return null;
        }

        // The record's testingStandard key selects one set of standard names, one per rated
        // property.
        ProductInfo.TestingStandards testingStandards =
                ProductInfoManager.getTestingStandardsWithTestingStandard(mProductInfo.testingStandard);

        if (testingStandards == null) {
            return null;
        }

        // Sections 0 and 6 have no standard here, so refreshProductAboutView shows the plain title
        // for them.
        switch (mSelectProductParamIndex) {
            case 0:
            case 6:
                return null;
            case 1:
                return testingStandards.fangShuiXing;
            case 2:
                return testingStandards.fangYouXing;
            case 3:
                return testingStandards.naiMoCaXing;
            case 4:
                return testingStandards.zhanTieLaoGuXing;
            case 5:
                return testingStandards.kangZiWaiXianXing;
        }

        return null;
    }

    /**
     * Fills the first N of five bars in red and the rest in the background colour, N being the
     * record's rating. Ratings 1 to 4 light that many bars; every other value, including 0, 5 and
     * negatives, lights all five. Example: rating 3 colours bars 1 to 3 and leaves bars 4 and 5 in
     * the background colour.
     */
    private void refreshFangSiXingColorView() {
        if (mProductInfo == null) {
            return;
        }

        int baseColor = ResourceUtils.getColor(ColorResources.DZ_RED_COLOR);
        int baseGrayColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);

        // Each case sets all five bars, so no bar keeps a colour from the previous page.
        switch (mProductInfo.fangSiXing) {
            case 1:
                mFangSiXingColorView1.setBackgroundColor(baseColor);
                mFangSiXingColorView2.setBackgroundColor(baseGrayColor);
                mFangSiXingColorView3.setBackgroundColor(baseGrayColor);
                mFangSiXingColorView4.setBackgroundColor(baseGrayColor);
                mFangSiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 2:
                mFangSiXingColorView1.setBackgroundColor(baseColor);
                mFangSiXingColorView2.setBackgroundColor(baseColor);
                mFangSiXingColorView3.setBackgroundColor(baseGrayColor);
                mFangSiXingColorView4.setBackgroundColor(baseGrayColor);
                mFangSiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 3:
                mFangSiXingColorView1.setBackgroundColor(baseColor);
                mFangSiXingColorView2.setBackgroundColor(baseColor);
                mFangSiXingColorView3.setBackgroundColor(baseColor);
                mFangSiXingColorView4.setBackgroundColor(baseGrayColor);
                mFangSiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 4:
                mFangSiXingColorView1.setBackgroundColor(baseColor);
                mFangSiXingColorView2.setBackgroundColor(baseColor);
                mFangSiXingColorView3.setBackgroundColor(baseColor);
                mFangSiXingColorView4.setBackgroundColor(baseColor);
                mFangSiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            default:
                mFangSiXingColorView1.setBackgroundColor(baseColor);
                mFangSiXingColorView2.setBackgroundColor(baseColor);
                mFangSiXingColorView3.setBackgroundColor(baseColor);
                mFangSiXingColorView4.setBackgroundColor(baseColor);
                mFangSiXingColorView5.setBackgroundColor(baseColor);
                break;
        }
    }

    /**
     * Same five-bar meter as refreshFangSiXingColorView, in the system action colour and driven by
     * fangShuiXing; values outside 1 to 4 fill every bar.
     */
    private void refreshFangShuiXingColorView() {
        if (mProductInfo == null) {
            return;
        }

        int baseColor = ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR);
        int baseGrayColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);

        switch (mProductInfo.fangShuiXing) {
            case 1:
                mFangShuiXingColorView1.setBackgroundColor(baseColor);
                mFangShuiXingColorView2.setBackgroundColor(baseGrayColor);
                mFangShuiXingColorView3.setBackgroundColor(baseGrayColor);
                mFangShuiXingColorView4.setBackgroundColor(baseGrayColor);
                mFangShuiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 2:
                mFangShuiXingColorView1.setBackgroundColor(baseColor);
                mFangShuiXingColorView2.setBackgroundColor(baseColor);
                mFangShuiXingColorView3.setBackgroundColor(baseGrayColor);
                mFangShuiXingColorView4.setBackgroundColor(baseGrayColor);
                mFangShuiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 3:
                mFangShuiXingColorView1.setBackgroundColor(baseColor);
                mFangShuiXingColorView2.setBackgroundColor(baseColor);
                mFangShuiXingColorView3.setBackgroundColor(baseColor);
                mFangShuiXingColorView4.setBackgroundColor(baseGrayColor);
                mFangShuiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 4:
                mFangShuiXingColorView1.setBackgroundColor(baseColor);
                mFangShuiXingColorView2.setBackgroundColor(baseColor);
                mFangShuiXingColorView3.setBackgroundColor(baseColor);
                mFangShuiXingColorView4.setBackgroundColor(baseColor);
                mFangShuiXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            default:
                mFangShuiXingColorView1.setBackgroundColor(baseColor);
                mFangShuiXingColorView2.setBackgroundColor(baseColor);
                mFangShuiXingColorView3.setBackgroundColor(baseColor);
                mFangShuiXingColorView4.setBackgroundColor(baseColor);
                mFangShuiXingColorView5.setBackgroundColor(baseColor);
                break;
        }
    }

    /**
     * Same five-bar meter, in orange and driven by fangYouXing; values outside 1 to 4 fill every
     * bar.
     */
    private void refreshFangYouXingColorView() {
        if (mProductInfo == null) {
            return;
        }

        int baseColor = ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
        int baseGrayColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);

        switch (mProductInfo.fangYouXing) {
            case 1:
                mFangYouXingColorView1.setBackgroundColor(baseColor);
                mFangYouXingColorView2.setBackgroundColor(baseGrayColor);
                mFangYouXingColorView3.setBackgroundColor(baseGrayColor);
                mFangYouXingColorView4.setBackgroundColor(baseGrayColor);
                mFangYouXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 2:
                mFangYouXingColorView1.setBackgroundColor(baseColor);
                mFangYouXingColorView2.setBackgroundColor(baseColor);
                mFangYouXingColorView3.setBackgroundColor(baseGrayColor);
                mFangYouXingColorView4.setBackgroundColor(baseGrayColor);
                mFangYouXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 3:
                mFangYouXingColorView1.setBackgroundColor(baseColor);
                mFangYouXingColorView2.setBackgroundColor(baseColor);
                mFangYouXingColorView3.setBackgroundColor(baseColor);
                mFangYouXingColorView4.setBackgroundColor(baseGrayColor);
                mFangYouXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 4:
                mFangYouXingColorView1.setBackgroundColor(baseColor);
                mFangYouXingColorView2.setBackgroundColor(baseColor);
                mFangYouXingColorView3.setBackgroundColor(baseColor);
                mFangYouXingColorView4.setBackgroundColor(baseColor);
                mFangYouXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            default:
                mFangYouXingColorView1.setBackgroundColor(baseColor);
                mFangYouXingColorView2.setBackgroundColor(baseColor);
                mFangYouXingColorView3.setBackgroundColor(baseColor);
                mFangYouXingColorView4.setBackgroundColor(baseColor);
                mFangYouXingColorView5.setBackgroundColor(baseColor);
                break;
        }
    }

    /**
     * Same five-bar meter, in the gray resource colour and driven by naiMoCaXing; values outside 1
     * to 4 fill every bar.
     */
    private void refreshNaiMoCaXingColorView() {
        if (mProductInfo == null) {
            return;
        }

        int baseColor = ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR);
        int baseGrayColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);

        switch (mProductInfo.naiMoCaXing) {
            case 1:
                mNaiMoCaXingColorView1.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView2.setBackgroundColor(baseGrayColor);
                mNaiMoCaXingColorView3.setBackgroundColor(baseGrayColor);
                mNaiMoCaXingColorView4.setBackgroundColor(baseGrayColor);
                mNaiMoCaXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 2:
                mNaiMoCaXingColorView1.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView2.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView3.setBackgroundColor(baseGrayColor);
                mNaiMoCaXingColorView4.setBackgroundColor(baseGrayColor);
                mNaiMoCaXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 3:
                mNaiMoCaXingColorView1.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView2.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView3.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView4.setBackgroundColor(baseGrayColor);
                mNaiMoCaXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 4:
                mNaiMoCaXingColorView1.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView2.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView3.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView4.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            default:
                mNaiMoCaXingColorView1.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView2.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView3.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView4.setBackgroundColor(baseColor);
                mNaiMoCaXingColorView5.setBackgroundColor(baseColor);
                break;
        }
    }

    /**
     * Same five-bar meter, in the green image colour and driven by zhanTieLaoGuXing; values
     * outside 1 to 4 fill every bar.
     */
    private void refreshZhanTieLaoGuXingColorView() {
        if (mProductInfo == null) {
            return;
        }

        int baseColor = ResourceUtils.getColor(ColorResources.iOS_image_green);
        int baseGrayColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);

        switch (mProductInfo.zhanTieLaoGuXing) {
            case 1:
                mZhanTieLaoGuXingColorView1.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView2.setBackgroundColor(baseGrayColor);
                mZhanTieLaoGuXingColorView3.setBackgroundColor(baseGrayColor);
                mZhanTieLaoGuXingColorView4.setBackgroundColor(baseGrayColor);
                mZhanTieLaoGuXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 2:
                mZhanTieLaoGuXingColorView1.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView2.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView3.setBackgroundColor(baseGrayColor);
                mZhanTieLaoGuXingColorView4.setBackgroundColor(baseGrayColor);
                mZhanTieLaoGuXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 3:
                mZhanTieLaoGuXingColorView1.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView2.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView3.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView4.setBackgroundColor(baseGrayColor);
                mZhanTieLaoGuXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 4:
                mZhanTieLaoGuXingColorView1.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView2.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView3.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView4.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            default:
                mZhanTieLaoGuXingColorView1.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView2.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView3.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView4.setBackgroundColor(baseColor);
                mZhanTieLaoGuXingColorView5.setBackgroundColor(baseColor);
                break;
        }
    }

    /**
     * Same five-bar meter, in the purple image colour and driven by kangZiWaiXianXing; values
     * outside 1 to 4 fill every bar.
     */
    private void refreshKangZiWaiXianXingColorView() {
        if (mProductInfo == null) {
            return;
        }

        int baseColor = ResourceUtils.getColor(ColorResources.iOS_image_purple);
        int baseGrayColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);

        switch (mProductInfo.kangZiWaiXianXing) {
            case 1:
                mKangZiWaiXianXingColorView1.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView2.setBackgroundColor(baseGrayColor);
                mKangZiWaiXianXingColorView3.setBackgroundColor(baseGrayColor);
                mKangZiWaiXianXingColorView4.setBackgroundColor(baseGrayColor);
                mKangZiWaiXianXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 2:
                mKangZiWaiXianXingColorView1.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView2.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView3.setBackgroundColor(baseGrayColor);
                mKangZiWaiXianXingColorView4.setBackgroundColor(baseGrayColor);
                mKangZiWaiXianXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 3:
                mKangZiWaiXianXingColorView1.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView2.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView3.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView4.setBackgroundColor(baseGrayColor);
                mKangZiWaiXianXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            case 4:
                mKangZiWaiXianXingColorView1.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView2.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView3.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView4.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView5.setBackgroundColor(baseGrayColor);
                break;
            default:
                mKangZiWaiXianXingColorView1.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView2.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView3.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView4.setBackgroundColor(baseColor);
                mKangZiWaiXianXingColorView5.setBackgroundColor(baseColor);
                break;
        }
    }

    /**
     * Shows the use-temperature string as it is stored; this section has no meter.
     */
    private void refreshShiYongWenDuColorView() {
        if (mProductInfo == null) {
            return;
        }

        String shiYongWenDu = mProductInfo.shiYongWenDu;

        mShiYongWenDuContentView.setText(shiYongWenDu);
    }

    private void refreshTitleContent() {
        // Example: on page 2 of 7 the title reads the caption followed by 2 / 7.
        mTitleView.setText(String.format("标签模板 %d / %d", mCurrPage, mTotalPage));
    }

    private void refreshLabelName() {
        mTemplateNameTitleView.setText("标签名称");
    }

    /**
     * Collects name, size, paper type, material name and a fixed orientation, then writes only the
     * non-empty ones; an empty value leaves that field showing the previous page's text.
     */
    private void refreshLabelInfoView() {
        // Loads the label file to read its gap type, so every refreshView includes this file read.
        String paperType = getGapType();

        String templateName = "";
        String size = "";
        if (mCurrLabelInfo != null) {
            templateName = mCurrLabelInfo.templateName;

            // Width and height are rounded to whole millimetres: 39.6 by 30.2 gives 40 * 30 mm.
            size = Math.round(mCurrLabelInfo.templateWidth) + " * " + Math.round(mCurrLabelInfo.templateHeight) + " mm";
        }

        String productName = "";
        if (mProductInfo != null) {
            productName = mProductInfo.outsideName;
        }

        // Fixed value; the orientation is not read from the template.
        String rotation = "向上";

        if (!StringUtils.isEmpty(templateName)) {
            mTemplateNameContentView.setText(templateName);
        }

        if (!StringUtils.isEmpty(size)) {
            mTemplateSizeContentView.setText(size);
        }

        if (!StringUtils.isEmpty(paperType)) {
            mTemplateTypeContentView.setText(paperType);
        }

        if (!StringUtils.isEmpty(productName)) {
            mTemplateMaterialContentView.setText(productName);
        }

        if (!StringUtils.isEmpty(rotation)) {
            mTemplateRotationContentView.setText(rotation);
        }
    }

    /**
     * Maps the label's gap type to a paper caption: Gap, Black and Transparent each have their
     * own, and any other type gets the receipt-paper caption. Returns an empty string when there
     * is no template or the label fails to load, which refreshLabelInfoView then skips.
     */
    private String getGapType() {
        if (mCurrLabelInfo == null) {
            return "";
        }

        // Uses the template's own filePath() rather than mCurrLabelPath built in refreshCache.
        LabelControl currLabel = LabelControl.loadLabel(
                mCurrLabelInfo.filePath(),
                new LabelViewSettings(false));
        if (currLabel == null) {
            return "";
        }

        LabelControl.GapType gapType = currLabel.getGapType();

        switch (gapType) {
            case Gap:
                return "不干胶";
            case Black:
                return "卡纸";
            case Transparent:
                return "透明贴";
            default:
                return "小票纸";
        }
    }

    private void refreshTitleView() {
        // Hides the previous arrow on page 1 and the next arrow on the last page, so with a single
        // template both are hidden; INVISIBLE keeps their space, so the title does not shift.
        if (mCurrPage == 1) {
            mLastPageView.setVisibility(View.INVISIBLE);
        } else {
            mLastPageView.setVisibility(View.VISIBLE);
        }

        if (mCurrPage == mTotalPage) {
            mNextPageView.setVisibility(View.INVISIBLE);
        } else {
            mNextPageView.setVisibility(View.VISIBLE);
        }

        refreshTitleContent();
    }

    /**
     * An orange tint marks a template already copied and a green tint one still to download; the
     * text is set to match.
     */
    private void refreshDownloadButtonView() {
        if (mIsDownloaded) {
            mDownloadView.setBackgroundTintList(ColorStateList.valueOf(
                    ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR)));
        } else {
            mDownloadView.setBackgroundTintList(ColorStateList.valueOf(
                    ResourceUtils.getColor(ColorResources.DZ_GREEN_COLOR)));
        }

        refreshDownloadContent();
    }

    private void refreshDownloadContent() {
        if (mIsDownloaded) {
            mDownloadView.setText("立即使用");
        } else {
            mDownloadView.setText("下载并使用");
        }
    }

    /**
     * The title is the plain caption when the section has no standard, otherwise the standard's
     * name in the format string. The content comes from getShownProductContent for the same index.
     */
    private void refreshProductAboutView() {
        String standard = getStandard();
        if (StringUtils.isEmpty(standard)) {
            standard = "经测试";
        } else {
            standard = String.format("经 %s 测试标准测试", standard);
        }

        mProductAboutTitleView.setText(standard);

        mProductAboutContentView.setText(getShownProductContent());
    }

    /**
     * Every section click runs the same steps: set the section picture, highlight this section and
     * clear the other six, store the index, refresh the about panel. The stored index must match
     * the one getStandard and getShownProductContent use for this section, and it must be stored
     * before refreshProductAboutView reads it.
     */
    private void onFangSixingViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_fangsixing);

        mFangSiXingLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mFangShuiXingLayout.setBackground(null);
        mFangYouXingLayout.setBackground(null);
        mNaiMoCaXingLayout.setBackground(null);
        mZhanTieLaoGuXingLayout.setBackground(null);
        mKangZiWaiXianXingLayout.setBackground(null);
        mShiYongWenDuLayout.setBackground(null);

        mSelectProductParamIndex = 0;

        refreshProductAboutView();
    }

    /**
     * Section 1; same steps as onFangSixingViewClick.
     */
    private void onFangShuixingViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_fangshuixing);

        mFangSiXingLayout.setBackground(null);

        mFangShuiXingLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mFangYouXingLayout.setBackground(null);
        mNaiMoCaXingLayout.setBackground(null);
        mZhanTieLaoGuXingLayout.setBackground(null);
        mKangZiWaiXianXingLayout.setBackground(null);
        mShiYongWenDuLayout.setBackground(null);

        mSelectProductParamIndex = 1;

        refreshProductAboutView();
    }

    /**
     * Section 2; same steps as onFangSixingViewClick.
     */
    private void onFangYouxingViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_fangyouxing);

        mFangSiXingLayout.setBackground(null);
        mFangShuiXingLayout.setBackground(null);

        mFangYouXingLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mNaiMoCaXingLayout.setBackground(null);
        mZhanTieLaoGuXingLayout.setBackground(null);
        mKangZiWaiXianXingLayout.setBackground(null);
        mShiYongWenDuLayout.setBackground(null);

        mSelectProductParamIndex = 2;

        refreshProductAboutView();
    }

    /**
     * Section 3; same steps as onFangSixingViewClick.
     */
    private void onNaiMoCaxingViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_naimocaxing);

        mFangSiXingLayout.setBackground(null);
        mFangShuiXingLayout.setBackground(null);
        mFangYouXingLayout.setBackground(null);

        mNaiMoCaXingLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mZhanTieLaoGuXingLayout.setBackground(null);
        mKangZiWaiXianXingLayout.setBackground(null);
        mShiYongWenDuLayout.setBackground(null);

        mSelectProductParamIndex = 3;

        refreshProductAboutView();
    }

    /**
     * Section 4; same steps as onFangSixingViewClick.
     */
    private void onZhanTieLaoGuxingViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_zhantielaoguxing);

        mFangSiXingLayout.setBackground(null);
        mFangShuiXingLayout.setBackground(null);
        mFangYouXingLayout.setBackground(null);
        mNaiMoCaXingLayout.setBackground(null);

        mZhanTieLaoGuXingLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mKangZiWaiXianXingLayout.setBackground(null);
        mShiYongWenDuLayout.setBackground(null);

        mSelectProductParamIndex = 4;

        refreshProductAboutView();
    }

    /**
     * Section 5; same steps as onFangSixingViewClick.
     */
    private void onKangZiWaiXianxingViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_kangziwaixianxing);

        mFangSiXingLayout.setBackground(null);
        mFangShuiXingLayout.setBackground(null);
        mFangYouXingLayout.setBackground(null);
        mNaiMoCaXingLayout.setBackground(null);
        mZhanTieLaoGuXingLayout.setBackground(null);

        mKangZiWaiXianXingLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mShiYongWenDuLayout.setBackground(null);

        mSelectProductParamIndex = 5;

        refreshProductAboutView();
    }

    /**
     * Section 6: the about panel shows the temperature lines and, as getStandard returns null for
     * it, the plain title.
     */
    private void onShiYongWenDuViewClick() {
        mLabelParamImageView.setImageResource(DrawableIds.biaoqiancaizhi_shiyongwendu);

        mFangSiXingLayout.setBackground(null);
        mFangShuiXingLayout.setBackground(null);
        mFangYouXingLayout.setBackground(null);
        mNaiMoCaXingLayout.setBackground(null);
        mZhanTieLaoGuXingLayout.setBackground(null);
        mKangZiWaiXianXingLayout.setBackground(null);

        mShiYongWenDuLayout.setBackground(
                ResourceUtils.getDrawable(DrawableIds.biaoqiancaizhi_selected));

        mSelectProductParamIndex = 6;

        refreshProductAboutView();
    }

    /**
     * Two-step action. On a page not yet downloaded it copies the files, marks the page downloaded
     * and turns the button into the use button; with only one template it also uses it right away.
     * On a downloaded page it records the local copy as opened and passes the template to the
     * listener.
     */
    private void onDownloadViewClick() {
        if (mCurrLabelInfo == null) {
            return;
        }

        if (mIsDownloaded) {
            // Recomputes the page fields, reading mCurrLabelInfo from the list again before it is
            // used.
            refreshCache();

            // Records the copy under the local folder, the place openLabel wrote it.
            OpenedLabels.onLabelOpened(AppPaths.LOCAL_DIR + mCurrLabelInfo.fileName());

            editLabel();
        } else {
            // Files are copied before the local account's template list is refreshed and before
            // the page is marked downloaded.
            openLabel();

            WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList();

            // Adding the page and rerunning refreshCache sets mIsDownloaded to true, which
            // refreshDownloadButtonView then shows as the use button.
            mDownloadLabelPageList.add(mCurrPage);
            refreshCache();

            refreshDownloadButtonView();

            // With several templates the user stays in the pager and taps again to use one; a
            // single template is used at once.
            if (mTotalPage == 1) {
                editLabel();
            }
        }
    }

    /**
     * Copies every file in mFilePath whose name begins with the template ID into the local folder,
     * so the template file and any files sharing its ID prefix move together. Example: with ID T1,
     * files T1.wdfx and T1_a both go across and T2.wdfx is skipped.
     */
    private void openLabel() {
        ArrayList<String> arrayList =
                FileUtils.listFilesMatching(mFilePath, "");
        for (String fileName : arrayList) {
            if (!StringUtils.startsWith(fileName, mCurrLabelInfo.templateID)) {
                continue;
            }

            // Source and target share the file name; only the folder differs.
            String oldFilePath = mFilePath + fileName;
            String newFilePath = AppPaths.LOCAL_DIR + fileName;

            //直接复制文件
            FileUtils.copyFile(oldFilePath, newFilePath);

            // Only .wdfx files are registered as opened and updated in the cache; other matching
            // files are only copied.
            if (!StringUtils.endsWith(fileName, ".wdfx")) {
                continue;
            }

            OpenedLabels.onLabelOpened(newFilePath);

            // Records from the scan account that match this template are pointed at the local
            // folder and added to the cache there.
            WdAccount accountInfo = WdAccountConfiguration.getWdScanURLAccount();
            if (accountInfo != null && accountInfo.accountInfo != null) {
                List<WdLabelTemplate> templateInfo = accountInfo.shownLabelTemplateList();
                if (templateInfo == null) {
                    // Without a list, the rest of this file's handling is skipped and the loop
                    // moves to the next file.
                    continue;
                }

                // Iterates a copy so that changes to the account's list during the loop do not
                // break the iteration.
                for (WdLabelTemplate info : new ArrayList<>(templateInfo)) {
                    if (!StringUtils.equalsNullable(info.templateID, mCurrLabelInfo.templateID)) {
                        continue;
                    }

                    List<WdLabelTemplate> movedTemplates = new ArrayList<>();
                    // Sets the folder on the record taken from the account's list rather than on a
                    // new object.
                    info.direPath = AppPaths.LOCAL_DIR;
                    movedTemplates.add(info);
                    // Each matching template is added on its own as a one-element list under the
                    // local folder.
                    WdLabelTemplateCache.addTemplateList(movedTemplates, info.direPath);
                }
            }
        }
    }

    /**
     * Passes the current template to the listener; when no listener was given the tap has no
     * further effect.
     */
    private void editLabel() {
        if (mListener != null) {
            mListener.onUse(mCurrLabelInfo);
        }
    }
}
