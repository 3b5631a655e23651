package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.weida.adapter.HistoryDatesAdapter;
import com.syrovia.weida.adapter.HistoryLabelsAdapter;
import com.syrovia.weida.view.DeleteHistoryTask;

import java.util.List;
import java.util.Map;

public class PrintHistoryActivity extends DzActivity {
    private static String printerName;
    private HistoryDatesAdapter datesAdapter;
    private RecyclerView dateRecycler;
    private TextView deleteButton;
    private LinearLayout deleteLayout;
    private LinearLayout emptyView;
    private HistoryLabelsAdapter labelsAdapter;
    private RecyclerView labelRecycler;
    private FrameLayout labelLayout;
    private LinearLayout titleLayout;
    private Map<String, List<HistoryManager.HistoryInfo>> historyMap;
    private List<String> historyDates;
    private TextView tipText;
    private ImageView titleIcon;
    private Handler refreshHandler;
    List<HistoryManager.HistoryInfo> selectedHistory;
    private String selectedDate;
    boolean datesExpanded = true;
    int selectedDateIndex = 0;

    private void initViews() {
        this.titleLayout = (LinearLayout) findViewById(R.id.title_layout_view);
        this.titleLayout.setOnClickListener(new PrintHistoryTitleClickListener(this));
        this.emptyView = (LinearLayout) findViewById(R.id.history_empty_view);
        this.tipText = (TextView) findViewById(R.id.tip_content);
        this.labelLayout = (FrameLayout) findViewById(R.id.history_label_layout);
        this.titleIcon = (ImageView) findViewById(R.id.title_icon);
        this.titleIcon.setVisibility(View.VISIBLE);
        this.deleteLayout = (LinearLayout) findViewById(R.id.btn_delete_layout);
        this.deleteButton = (TextView) findViewById(R.id.btn_delete);
        this.labelRecycler = (RecyclerView) findViewById(R.id.recycler_label);
        int labelSpanCount = calcColumnCount(ResourceUtils.getDimension(R.dimen.dp_155));
        GridLayoutManager labelGridLayoutManager = new GridLayoutManager(this, labelSpanCount);
        this.labelRecycler.setLayoutManager(labelGridLayoutManager);
        // The adapters get selectedHistory and historyDates as they are at init time; later loads
        // pass new lists through setHistoryInfos and setDates.
        this.labelsAdapter = new PrintHistoryLabelsAdapter(this, this, this.selectedHistory);
        this.labelRecycler.setAdapter(this.labelsAdapter);
        this.dateRecycler = (RecyclerView) findViewById(R.id.recycler_date);
        int dateSpanCount = calcColumnCount(ResourceUtils.getDimension(R.dimen.dp_76));
        GridLayoutManager dateGridLayoutManager = new GridLayoutManager(this, dateSpanCount);
        this.dateRecycler.setLayoutManager(dateGridLayoutManager);
        this.datesAdapter = new PrintHistoryDatesAdapter(this, this.historyDates);
        this.dateRecycler.setAdapter(this.datesAdapter);
    }

    /**
     * Clears the old collections in place first, because the adapters may still hold those same
     * objects. Then it fetches fresh ones for the static printerName. With no HistoryManager the
     * fields keep the cleared lists.
     */
    private void loadHistory() {
        Map<String, List<HistoryManager.HistoryInfo>> map = this.historyMap;
        if (map != null) {
            map.clear();
        }
        List<String> list = this.historyDates;
        if (list != null) {
            list.clear();
        }
        HistoryManager historyManager = HistoryManager.sHistoryManager;
        if (historyManager == null) {
            return;
        }
        this.historyMap = historyManager.getHistoryMap(printerName);
        this.historyDates = HistoryManager.sHistoryManager.getHistoryDates(false, printerName);
    }

    private void refreshDates() {
        this.datesAdapter.setDates(this.historyDates);
        this.datesAdapter.notifyDataSetChanged();
    }

    private void refreshLabels() {
        // If the selected index is beyond the list, the title is blanked but selectedHistory keeps
        // its previous value.
        if (this.historyDates.size() > this.selectedDateIndex) {
            this.selectedDate = this.historyDates.get(this.selectedDateIndex);
            this.selectedHistory = this.historyMap.get(this.selectedDate);
        } else {
            this.selectedDate = "";
        }
        setTitle(this.selectedDate);
        this.labelsAdapter.setHistoryInfos(this.selectedHistory);
        this.labelsAdapter.notifyDataSetChanged();
    }

    private void initTexts() {
        this.deleteButton.setText(ResourceUtils.getString(R.string.tip_delete_allday_printer_history));
        this.tipText.setText(ResourceUtils.getString(R.string.message_no_history_was_found));
    }

    /**
     * datesExpanded true shows the labels of the selected date; false shows the date grid instead.
     * The title icon flips to match.
     */
    final void refreshView() {
        loadHistory();
        // On an empty or missing history only the empty view is shown, and the title text is left
        // as it was.
        if (this.historyDates != null && this.historyDates.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.titleLayout.setVisibility(View.VISIBLE);
            if (this.datesExpanded) {
                this.titleIcon.setBackgroundResource(R.drawable.history_down);
                this.labelLayout.setVisibility(View.VISIBLE);
                this.dateRecycler.setVisibility(View.GONE);
                this.deleteLayout.setVisibility(View.VISIBLE);
                refreshLabels();
            } else {
                this.titleIcon.setBackgroundResource(R.drawable.history_up);
                this.labelLayout.setVisibility(View.GONE);
                this.dateRecycler.setVisibility(View.VISIBLE);
                this.deleteLayout.setVisibility(View.GONE);
                refreshDates();
            }
            setTitle(this.selectedDate);
            return;
        }
        this.emptyView.setVisibility(View.VISIBLE);
        this.titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_history);
        // History is loaded before initViews so the adapters are built with the current lists;
        // refreshView then loads it again.
        loadHistory();
        initViews();
        initTexts();
        refreshView();
        this.refreshHandler = ViewHandlers.createHandler(new PrintHistoryChangeCallback(this));
        // Registered against the shared manager; onDestroy must unregister the same handler or it
        // keeps calling into a destroyed activity.
        HistoryManager.sHistoryManager.piLabelChanged.register(this.refreshHandler);
    }

    public void onDeleteButtonClick(View view) {
        AlertView alertView = new AlertView(ResourceUtils.getString(R.string.tip_operation_cannot_resumed), null, ResourceUtils.getString(R.string.str_cancel), new String[]{ResourceUtils.getString(R.string.tip_delete_allday_printer_history)}, null, this, AlertView.Style.ActionSheet, new PrintHistoryDeleteItemListener(this));
        alertView.setOnDismissListener(new PrintHistoryDismissListener(this));
        alertView.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HistoryManager.sHistoryManager.piLabelChanged.unregister(this.refreshHandler);
    }

    public void deleteHistory(String dateForDelete) {
        startTask(new DeleteHistoryTask(this, dateForDelete));
    }

    public static void launch(Context context, String printerName2, DzActivity.ResultCallback onResult) {
        printerName = printerName2;
        DzActivity.launchActivity(PrintHistoryActivity.class, context, onResult);
    }

    /**
     * Columns are the screen width less 16dp of margin, divided by item width. Example: 1080px at
     * density 3 with 155dp items (465px) gives (1080-48)/465 = 2. A result of 0 is possible when
     * the screen is narrower than one item.
     */
    private int calcColumnCount(float itemWidth) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        float density = ScreenUtils.getDensity(this);
        if (itemWidth > 0.0f) {
            return (int) ((screenWidth - (16.0f * density)) / itemWidth);
        }
        return 0;
    }
}
