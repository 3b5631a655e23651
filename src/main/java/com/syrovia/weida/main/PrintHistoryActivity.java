/*
 * Shows one printer's print history grouped by date, either as the labels of the selected date or
 * as a grid of all dates; tapping the title switches between the two. loadHistory pulls the date
 * list and the date-to-labels map from HistoryManager, and refreshView rebuilds the views from
 * them. Title taps, date taps and history-change messages each change datesExpanded or
 * selectedDateIndex and then call refreshView. A handler registered on
 * HistoryManager.piLabelChanged in onCreate, and removed in onDestroy, triggers that refresh.
 * Deleting a whole day runs on a WorkThread.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.syrovia.common.WorkThread;
import com.syrovia.view.alertView.listener.OnDismissListener;
import com.syrovia.view.alertView.listener.OnItemClickListener;

import java.util.List;
import java.util.Map;

public class PrintHistoryActivity extends DzActivity {
    /**
     * Set by launch before the screen starts and shared by all instances; every HistoryManager
     * query here uses it.
     */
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
    /**
     * True shows the selected date's labels, false shows the date grid.
     */
    boolean datesExpanded = true;
    /**
     * Index into historyDates; after dates disappear it can point past the end, which
     * refreshLabels handles.
     */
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
        // Both grids fit as many columns as the screen width allows for their item width.
        int labelSpanCount = calcColumnCount(ResourceUtils.getDimension(R.dimen.dp_155));
        GridLayoutManager labelGridLayoutManager = new GridLayoutManager(this, labelSpanCount);
        this.labelRecycler.setLayoutManager(labelGridLayoutManager);
        // selectedHistory is still null at this point; refreshLabels supplies the list later.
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
     * Clears the previous collections before replacing them with fresh ones for printerName, so
     * each refreshView works from current data.
     */
    private void loadHistory() {
        if (this.historyMap != null) {
            this.historyMap.clear();
        }
        if (this.historyDates != null) {
            this.historyDates.clear();
        }
        this.historyMap = HistoryManager.getHistoryMap(printerName);
        this.historyDates = HistoryManager.getHistoryDates(false, printerName);
    }

    private void refreshDates() {
        this.datesAdapter.setDates(this.historyDates);
        this.datesAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the date at selectedDateIndex and the labels mapped to it, puts the date in the title
     * and hands the labels to the adapter. Example: with 3 dates and index 2, deleting that day
     * leaves 2 dates, so index 2 now takes the else branch.
     */
    private void refreshLabels() {
        // If the selected index is beyond the list, the title is blanked and selectedHistory is
        // cleared.
        if (this.historyDates.size() > this.selectedDateIndex) {
            this.selectedDate = this.historyDates.get(this.selectedDateIndex);
            this.selectedHistory = this.historyMap.get(this.selectedDate);
        } else {
            this.selectedDate = "";
            this.selectedHistory = null;
        }
        setTitle(this.selectedDate);
        this.labelsAdapter.setInfos(this.selectedHistory);
        this.labelsAdapter.notifyDataSetChanged();
    }

    private void initTexts() {
        this.deleteButton.setText(ResourceUtils.getString(R.string.tip_delete_allday_printer_history));
        this.tipText.setText(ResourceUtils.getString(R.string.message_no_history_was_found));
    }

    /**
     * In labels mode it also shows the delete button and refreshes the labels; in grid mode it
     * hides both and refreshes the dates. The title is set in both modes, so the grid keeps the
     * last selected date as its title. With no dates, the empty view is shown and the title layout
     * hidden, while the other views keep their last visibility.
     */
    final void refreshView() {
        loadHistory();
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
        // The first load happens before initViews because the date adapter is built around
        // historyDates; refreshView then loads again.
        loadHistory();
        initViews();
        initTexts();
        refreshView();
        // Registered after the first refreshView; from then on, each message from piLabelChanged
        // reloads the screen until onDestroy removes the handler.
        this.refreshHandler = ViewHandlers.createHandler(new PrintHistoryChangeCallback(this));
        HistoryManager.piLabelChanged.addHandler(this.refreshHandler);
    }

    public void onDeleteButtonClick(View view) {
        // An action sheet with a cancel entry and a single delete entry; the chosen entry goes to
        // PrintHistoryDeleteItemListener.
        AlertView alertView = new AlertView(ResourceUtils.getString(R.string.tip_operation_cannot_resumed), null, ResourceUtils.getString(R.string.str_cancel), new String[]{ResourceUtils.getString(R.string.tip_delete_allday_printer_history)}, null, this, AlertView.Style.ActionSheet, new PrintHistoryDeleteItemListener(this));
        alertView.setOnDismissListener(new PrintHistoryDismissListener(this));
        alertView.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops history changes from refreshing a destroyed screen.
        HistoryManager.piLabelChanged.removeHandler(this.refreshHandler);
    }

    public void deleteHistory(String dateForDelete) {
        new DeleteHistoryTask(this, dateForDelete).start();
    }

    /**
     * printerName is static, so a second launch changes the printer for any instance still open.
     */
    public static void launch(Context context, String name, DzActivity.ResultCallback onResult) {
        printerName = name;
        DzActivity.launchActivity(PrintHistoryActivity.class, context, onResult);
    }

    /**
     * Divides the screen width, minus 16 density-scaled pixels, by the item width and truncates.
     * Example: a screen 1080 px wide at density 3 leaves 1032, so an item 400 px wide gives 2
     * columns. A non-positive width returns 0.
     */
    private int calcColumnCount(float itemWidth) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        float density = ScreenUtils.getDensity(this);
        if (itemWidth > 0.0f) {
            return (int) ((screenWidth - (16.0f * density)) / itemWidth);
        }
        return 0;
    }

    /** A tap on the title switches between the labels of the selected date and the date grid. */
    static class PrintHistoryTitleClickListener implements View.OnClickListener {
        private final PrintHistoryActivity activity;

        PrintHistoryTitleClickListener(PrintHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.datesExpanded = !activity.datesExpanded;
            activity.refreshView();
        }
    }

    /** Labels of the selected date: preview/edit and print open the print settings of that history label; delete removes it. */
    static class PrintHistoryLabelsAdapter extends HistoryLabelsAdapter {
        private final PrintHistoryActivity activity;

        PrintHistoryLabelsAdapter(Context context, PrintHistoryActivity activity, List<HistoryManager.HistoryInfo> infos) {
            super(context, infos);
            this.activity = activity;
        }

        @Override
        public void onInfoSelected(HistoryManager.HistoryInfo info) {
            HistoryPrintSettingActivity.start(activity, info, null);
        }

        @Override
        public void onPrintTimeSelected(String printTime) {
            // Opens the first label of the selected date whose printTime matches; nothing happens
            // if no date is selected or if none matches.
            if (activity.selectedHistory == null) return;
            for (HistoryManager.HistoryInfo info : activity.selectedHistory) {
                if (info.printTime.equals(printTime)) {
                    HistoryPrintSettingActivity.start(activity, info, null);
                    return;
                }
            }
        }

        @Override
        public void onInfoRemoved(HistoryManager.HistoryInfo info) {
            // No view is refreshed here; the shown list changes only when a later refreshView
            // reloads it.
            HistoryManager.deleteHistoryLabel(info);
        }
    }

    /** A tapped date becomes the selected one and its labels are shown. */
    static class PrintHistoryDatesAdapter extends HistoryDatesAdapter {
        private final PrintHistoryActivity activity;

        PrintHistoryDatesAdapter(PrintHistoryActivity activity, List<String> dates) {
            super(dates);
            this.activity = activity;
        }

        @Override
        public void onDateSelected(int position) {
            // position indexes historyDates, and setting datesExpanded switches back to the labels
            // view for that date.
            activity.selectedDateIndex = position;
            activity.datesExpanded = true;
            activity.refreshView();
        }
    }

    /** History list changes (print saved, label deleted) reload the screen. */
    static class PrintHistoryChangeCallback implements Handler.Callback {
        private final PrintHistoryActivity activity;

        PrintHistoryChangeCallback(PrintHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.refreshView();
            // Returning true marks the message as handled.
            return true;
        }
    }

    /** The action sheet's one entry deletes the whole selected day; -1 is cancel. */
    static class PrintHistoryDeleteItemListener implements OnItemClickListener {
        private final PrintHistoryActivity activity;

        PrintHistoryDeleteItemListener(PrintHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(Object o, int position) {
            if (position != -1) {
                // Deletes selectedDate as it stands when the entry is tapped.
                activity.deleteHistory(activity.selectedDate);
            }
        }
    }

    /** Nothing is kept open by the sheet, so dismissing needs no clean-up. */
    static class PrintHistoryDismissListener implements OnDismissListener {
        private final PrintHistoryActivity activity;

        PrintHistoryDismissListener(PrintHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(Object o) {
        }
    }

    /** Deletes every history label of one day off the main thread; each delete notifies the screen. */
    static class DeleteHistoryTask extends WorkThread {
        private final List<HistoryManager.HistoryInfo> infos;

        DeleteHistoryTask(PrintHistoryActivity activity, String date) {
            // The day's list is looked up when the task is built, on the caller's thread; a
            // missing map or date leaves it null, and the task then does nothing.
            this.infos = activity.historyMap == null ? null : activity.historyMap.get(date);
        }

        @Override
        public void loop() {
            if (infos == null) return;
            // Iterates over a copy, so the loop does not depend on the day's list staying
            // unchanged while its labels are deleted.
            for (HistoryManager.HistoryInfo info : new java.util.ArrayList<>(infos)) {
                HistoryManager.deleteHistoryLabel(info);
            }
        }
    }
}
