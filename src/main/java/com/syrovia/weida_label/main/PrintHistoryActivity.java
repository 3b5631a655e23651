/*
 * Shows the print history stored under the key given to launch. A title bar toggles between a grid
 * of the records for the selected date and a grid of all dates. loadHistory fetches a
 * date-to-records map and a date list from HistoryManager. refreshView reloads both and shows or
 * hides layouts according to expanded, and showLabels picks the date at selectedIndex. A handler
 * registered on piLabelChanged in onCreate, and unregistered in onDestroy, forwards change notices
 * to LabelChangedListener. The title, delete and dismiss listeners each receive this activity.
 */
package com.syrovia.weida_label.main;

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
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.weida_label.adapter.HistoryDatesAdapter;
import com.syrovia.weida_label.adapter.HistoryLabelsAdapter;
import com.syrovia.weida_label.view.HistoryTextItem;

import java.util.List;
import java.util.Map;

/**
 * 打印历史界面
 */
public class PrintHistoryActivity extends DzActivity {
	/**
	 * True shows the selected date's records and the delete button; false shows the date grid.
	 */
	boolean expanded = true;
	/**
	 * Index into historyDates; showLabels treats an index past the end as no selection.
	 */
	int selectedIndex = 0;
	private Map<String, List<HistoryManager.HistoryInfo>> historyMap;
	private List<String> historyDates;
	private String selectedDate;
	List<HistoryManager.HistoryInfo> currentLabels;
	private LinearLayout titleLayout;
	private LinearLayout emptyLayout;
	private TextView tipView;
	private FrameLayout labelLayout;
	private ImageView titleIcon;
	private LinearLayout deleteLayout;
	private TextView deleteButton;
	private RecyclerView labelRecycler;
	private RecyclerView dateRecycler;
	private HistoryLabelsAdapter labelAdapter;
	private HistoryDatesAdapter dateAdapter;
	private Handler labelChangeHandler;
	/**
	 * Static, so it is shared by every instance and holds whichever key the latest launch set.
	 */
	private static String historyKey;

	/**
	 * Subtracts 16 dp of padding from the screen width, divides by the cell width and truncates.
	 * For example, 1080 px at density 3 with a 465 px cell gives (1080 - 48) / 465 = 2 columns. A
	 * cell width of 0 or less returns 0.
	 */
	private int columnCount(float cellWidth) {
		// 屏幕宽度
		int screenWidth = com.syrovia.common.ScreenUtils.getScreenWidth(this);
		// 单位密度
		float density = com.syrovia.common.ScreenUtils.getDensity(this);
		// 单元格列数
		if (cellWidth > 0)
			return (int) ((screenWidth - 16 * density) / cellWidth);
		else
			return 0;
	}

	private void initViews() {
		titleLayout = findViewById(R.id.title_layout_view);
		titleLayout.setOnClickListener(new TitleClickListener(this));
		emptyLayout = findViewById(R.id.history_empty_view);
		tipView = findViewById(R.id.tip_content);
		labelLayout = findViewById(R.id.history_label_layout);

		titleIcon = findViewById(R.id.title_icon);
		titleIcon.setVisibility(View.VISIBLE);
		deleteLayout = findViewById(R.id.btn_delete_layout);
		deleteButton = findViewById(R.id.btn_delete);

		labelRecycler = findViewById(R.id.recycler_label);
		// 标签单元格宽度
		float labelWidth = ResourceUtils.getDimension(R.dimen.dp_155);
		int labelColumnCount = columnCount(labelWidth);
		GridLayoutManager labelManager = new GridLayoutManager(this, labelColumnCount);
		labelRecycler.setLayoutManager(labelManager);
		// The adapters start with whatever lists loadHistory left, possibly null; showLabels and
		// refreshDates supply new lists later.
		labelAdapter = new LabelsAdapter(this, this, currentLabels);
		labelRecycler.setAdapter(labelAdapter);

		dateRecycler = findViewById(R.id.recycler_date);
		// 日期单元格宽度
		float dateWidth = ResourceUtils.getDimension(R.dimen.dp_76);
		int dateColumnCount = columnCount(dateWidth);
		GridLayoutManager dateManager = new GridLayoutManager(this, dateColumnCount);
		dateRecycler.setLayoutManager(dateManager);
		dateAdapter = new DatesAdapter(this, historyDates);
		dateRecycler.setAdapter(dateAdapter);
	}

	private void loadHistory() {
		// Without a manager the fields keep their earlier values, null on the first call, and
		// refreshView then shows the empty view.
		if (HistoryManager.sHistoryManager == null)
			return;
		historyMap = HistoryManager.sHistoryManager.getHistoryMap(historyKey);
		historyDates = HistoryManager.sHistoryManager.getHistoryDates(false, historyKey);
	}

	private void refreshDates() {
		dateAdapter.setDates(historyDates);
		dateAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示标签
	 */
	private void showLabels() {
		// An out-of-range selectedIndex clears the title and currentLabels.
		if (historyDates.size() > selectedIndex) {
			// For example, dates [d1, d2] with index 1 select d2; with index 2 the else branch
			// runs.
			selectedDate = historyDates.get(selectedIndex);
			// A date missing from the map gives a null list, which the adapter receives as is.
			currentLabels = historyMap.get(selectedDate);
		} else {
			selectedDate = "";
			currentLabels = null;
		}

		setTitle(selectedDate);
		labelAdapter.setLabels(currentLabels);
		labelAdapter.notifyDataSetChanged();
	}

	private void initTexts() {
		deleteButton.setText(ResourceUtils.getString(R.string.tip_delete_allday_printer_history));
		tipView.setText(ResourceUtils.getString(R.string.message_no_history_was_found));
	}

	final void refreshView() {
		// Reloads on every call, so changes reported through the handler appear on the next
		// refresh.
		loadHistory();
		if (historyDates != null && historyDates.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			if (expanded) {
				titleIcon.setBackgroundResource(R.drawable.history_down);
				labelLayout.setVisibility(View.VISIBLE);
				dateRecycler.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.VISIBLE);
				showLabels();
			} else {
				titleIcon.setBackgroundResource(R.drawable.history_up);
				labelLayout.setVisibility(View.GONE);
				dateRecycler.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);
				refreshDates();
			}
			// In the collapsed branch selectedDate is left from the last showLabels call, and is
			// null if labels were never shown.
			setTitle(selectedDate);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_history);
		// Loaded before initViews so the adapters get the lists; refreshView loads again
		// afterwards.
		loadHistory();
		initViews();
		initTexts();
		refreshView();
		// Created after the first refresh; change notices from HistoryManager reach
		// LabelChangedListener on this handler.
		labelChangeHandler = ViewHandlers.createHandler(new LabelChangedListener(this));
		if (HistoryManager.sHistoryManager != null)
			HistoryManager.sHistoryManager.piLabelChanged.register(labelChangeHandler);
	}

	/**
	 * 弹出确认框，删除当天所有打印历史
	 */
	public void onDeleteButtonClick(View view) {
		// An action sheet with Cancel and a single delete-all-day entry; DeleteConfirmListener
		// gets the chosen index.
		AlertView deleteAlert = new AlertView(ResourceUtils.getString(R.string.tip_operation_cannot_resumed), null,
				ResourceUtils.getString(R.string.str_cancel), new String[] { ResourceUtils.getString(R.string.tip_delete_allday_printer_history) }, null, this,
				AlertView.Style.ActionSheet, new DeleteConfirmListener(this));
		deleteAlert.setOnDismissListener(new AlertItemListener(this));
		deleteAlert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same null guard as registration, so it only unregisters when registration could
		// have taken place.
		if (HistoryManager.sHistoryManager != null)
			HistoryManager.sHistoryManager.piLabelChanged.unregister(labelChangeHandler);
	}

	/**
	 * 显示历史项
	 */
	public void showHistoryItem(String date) {
		showItem(new HistoryTextItem(this, date));
	}

	public static void launch(Context activity, String userID, ResultCallback callback) {
		// Stored before the activity starts so the new instance reads it in loadHistory.
		PrintHistoryActivity.historyKey = userID;
		launchActivity(PrintHistoryActivity.class, activity, callback);
	}
}
