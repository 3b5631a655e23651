/*
 * Lists fonts in titled groups and keeps each row's status in step with FontManager. loadFonts()
 * builds the rows from FontManager's font infos and fills fontItems, which updateFontStatus() uses
 * to reach a single row. A handler registered with FontManager.piFontChanged in onCreate() and
 * removed in onDestroy() runs on the main looper, reloading the list or updating one row. Each
 * onResume() asks FontManager to refresh the font infos and reloads on success. Tapping a row
 * downloads an unavailable font or confirms an available one.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.base.BaseActivity;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida.view.FontItem;
import com.syrovia.weida.view.PlaceholderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontListActivity extends BaseActivity {
    private TextView titleView;
    private DzListView fontListView;
    private ItemsAdapter listAdapter;
    private IOSImageView backIcon;
    private TextView importFontView;
    /**
     * The same instance added in onCreate() must be passed to removeHandler in onDestroy().
     */
    protected Handler fontChangeHandler;
    /**
     * Keyed by the normalized fontName, while each row displays fontNameL. Lookups must use
     * StringUtils.upperKey() to match.
     */
    protected final Map<String, FontItem> fontItems = new HashMap<>();

    public static void start(Context context, DzActivity.ResultCallback resultListener) {
        launch(FontListActivity.class, context, resultListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_fontlist holds other views
        setContentView(R.layout.version_activity_fontlist);
        initViews();
        bindStrings();
        loadFonts();
        fontChangeHandler = new FontChangedHandler(this);
        FontManager.piFontChanged.addHandler(fontChangeHandler);

        FontManager.checkFontVersion(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler keeps a strong reference to this activity, so it is unregistered here before
        // the activity is gone.
        FontManager.piFontChanged.removeHandler(fontChangeHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first after onCreate(). The list can therefore be
        // built twice at start: once from the current infos, and again when the refresh succeeds.
        ToastUtils.show(com.syrovia.view.ResourceUtils.getString(R.string.font_refresh_now));
        FontManager.refreshFontInfos(new FontRefreshListener(this));
    }

    private void initViews() {
        titleView = findViewById(R.id.title_mainname);
        fontListView = findViewById(R.id.font_listview);
        // Placeholder adapter; loadFonts() replaces it with the one it builds.
        fontListView.setAdapter((listAdapter = new ItemsAdapter()));
        fontListView.setOnItemClickListener(new FontItemClickListener(this));
        importFontView = findViewById(R.id.import_font);
        backIcon = findViewById(R.id.title_backicon_only);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new BackClickListener(this));
    }

    private void bindStrings() {
        titleView.setText(com.syrovia.view.ResourceUtils.getString(R.string.str_font_management));
        importFontView.setText(com.syrovia.view.ResourceUtils.getString(R.string.tip_import_font));
    }

    /**
     * The guide is opened without a result callback.
     */
    public void onSetFontClick(View view) {
        FontGuideListActivity.start(this, null);
    }

    /**
     * The key is normalized as in loadFonts(); status updates for fonts not in the current list
     * are ignored.
     */
    protected void updateFontStatus(FontManager.FontStatusInfo fontStatus) {
        String fontName = StringUtils.upperKey(fontStatus.fontInfo.fontName);
        if (fontItems.containsKey(fontName)) {
            fontItems.get(fontName).setFontStatus(fontStatus);
        }
    }

    /**
     * Rebuilds the whole list. Groups keep the order in which they first appear, and fonts keep
     * list order within a group. For example, A(g1), B(g2), C(g1) gives group g1 with A, a divider
     * and C, then group g2 with B.
     */
    protected void loadFonts() {
        // Cleared first so rows from a previous build stop receiving status updates.
        fontItems.clear();
        List<Font.FontInfo> fontInfos = FontManager.getFontInfos().items;
        ItemsBuilder builder = new ItemsBuilder();

        if (fontInfos != null) {
            FontItem item;
            String groupName;
            List<String> groupNameList = new ArrayList<>();
            Map<String, List<FontItem>> groupFontMap = new HashMap<>();
            List<FontItem> fontList;
            Font.FontInfo fontInfo;
            for (int i = 0; i < fontInfos.size(); ++i) {
                fontInfo = fontInfos.get(i);
                // Fonts whose group names give the same string share one group.
                groupName = StringUtils.objectToString(fontInfo.groupName);
                if (!groupFontMap.containsKey(groupName)) {
                    fontList = new ArrayList<>();
                    groupFontMap.put(groupName, fontList);
                    groupNameList.add(groupName);
                } else {
                    fontList = groupFontMap.get(groupName);
                }
                item = new FontItem(fontInfo.fontNameL);
                item.setFontStatus(FontManager.getFontStatus(fontInfo));
                fontList.add(item);

                // Two fonts whose names normalize to the same key leave only the later row
                // reachable through fontItems.
                fontItems.put(StringUtils.upperKey(fontInfo.fontName), item);
            }
            for (String name : groupNameList) {
                fontList = groupFontMap.get(name);
                if (fontList == null) {
                    continue;
                }
                builder.beginTitledGroup(name);
                for (int i = 0; i < fontList.size(); ++i) {
                    builder.add(fontList.get(i));
                    // Dividers go only between rows, so a group of n fonts gets n - 1 dividers.
                    if (i < fontList.size() - 1) {
                        builder.add(new DividerItem());
                    }
                }
                builder.endGroup();
            }
        }
        // Two empty placeholder rows are appended after the groups, even when fontInfos is null.
        builder.beginGroup();
        builder.add(new PlaceholderItem(null, null));
        builder.add(new PlaceholderItem(null, null));
        builder.endGroup();
        // A new adapter is built on every load.
        fontListView.setAdapter(builder.build());
        fontListView.refreshList();
    }

    /**
     * A new font list rebuilds the rows; a status change (download progress) updates one row.
     */
    static class FontChangedHandler extends Handler {
        private final FontListActivity activity;

        FontChangedHandler(FontListActivity activity) {
            // Bound to the main looper, so handleMessage() updates views on the UI thread
            // whichever thread sends the message.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == FontManager.WhatFontList) {
                activity.loadFonts();
            } else if (msg.what == FontManager.WhatFontStatus && msg.obj instanceof FontManager.FontStatusInfo) {
                activity.updateFontStatus((FontManager.FontStatusInfo) msg.obj);
            }
        }
    }

    /**
     * After the installed fonts are read again the rows are rebuilt.
     */
    static class FontRefreshListener implements FontManager.OnRefreshFontCallback {
        private final FontListActivity activity;

        FontRefreshListener(FontListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int downloadCount) {
            // downloadCount is not used; any successful refresh rebuilds the list.
            activity.loadFonts();
        }

        @Override
        public void onFailed() {
        }
    }

    /**
     * A font that is not available yet is downloaded; an available font is returned to the caller.
     */
    static class FontItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final FontListActivity activity;

        FontItemClickListener(FontListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Rows that are not FontItems, such as dividers and placeholders, are ignored.
            if (!(item instanceof FontItem)) {
                return;
            }
            FontManager.FontStatusInfo status = ((FontItem) item).getFontStatus();
            if (status == null) {
                return;
            }
            // Any status other than these two does nothing on tap.
            if (status.fontStatus == FontManager.FontStatus.NotAvailable) {
                ((FontItem) item).setFontStatus(FontManager.downloadFont(status.fontInfo));
            } else if (status.fontStatus == FontManager.FontStatus.IsAvailable) {
                activity.confirm(status.fontInfo);
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final FontListActivity activity;

        BackClickListener(FontListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.cancel();
        }
    }
}
