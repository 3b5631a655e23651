/*
 * Reprints a stored history record. The record's bitmaps and print settings are copied into
 * fields, a preview is sized to the screen, and a settings list is built whose rows edit those
 * fields. On print, sendPrintJob turns the fields into a Bundle and a page list for PrintTask. The
 * title option opens the printer list. Changes of the current printer arrive on a receiver
 * registered on piCurrChanged in onCreate and removed in onDestroy, and updatePrinterStatus hides
 * the print button while no printer is connected.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfo;
import com.syrovia.printer.PrinterService;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.HintItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SpaceItem;
import com.syrovia.view.menu.DividerItem;

import java.util.List;

/**
 * 打印界面
 */
public class PrintHistoryListActivity extends DzActivity {
	/**
	 * Set by launch before the activity starts; when the activity is recreated without it,
	 * loadHistoryInfo reads the record again from the file name launch puts in the intent.
	 */
	private static HistoryManager.HistoryInfo sHistoryInfo;

	private ImageView previewImage;
	private TextView printButton;
	private DzListView settingsList;
	private LinearLayout printLayout;

	/**
	 * Defaults to 1; the copies row offers 1 to 500, and sendPrintJob adds one page entry per
	 * copy.
	 */
	int copies = 1;
	/**
	 * Taken from getBitmap(true), while previewBitmap comes from getBitmap(false);
	 * showPrintedImage chooses which one is shown.
	 */
	Bitmap printBitmap;
	private Bitmap previewBitmap;
	DzBitmap.Direction orientation;
	LabelControl.GapType gapType;
	float gapLength;
	int printDarkness;
	int printSpeed;
	float horizontalOffset;
	float verticalOffset;
	boolean antiColor;
	boolean horizontalFlip;

	boolean showPrintedImage = false;
	/**
	 * The record's page value, repeated once per copy in pageList.
	 */
	private int printPages;
	private DzArrayList<Integer> pageList;
	private Handler printerHandler;

	private void initViews() {
		findViewById(R.id.title_mainname).setVisibility(View.GONE);
		ImageView backImage = (IOSImageView) findViewById(R.id.title_backicon_only);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new BackClickListener(this));

		previewImage = findViewById(R.id.print_image);
		printButton = findViewById(R.id.btn_print);
		printButton.setOnClickListener(new PrintClickListener(this));
		settingsList = findViewById(R.id.print_listview);
		printLayout = findViewById(R.id.btn_print_layout);
	}

	private void loadHistoryInfo() {
		if (sHistoryInfo == null)
			sHistoryInfo = HistoryManager.HistoryInfo.valueOf(getIntent().getStringExtra("historyFile"));
		HistoryManager.HistoryInfo historyInfo = sHistoryInfo;
		printPages = historyInfo.printPages;
		orientation = historyInfo.orientation;
		gapType = historyInfo.gapType;
		gapLength = historyInfo.gapLength;
		printDarkness = historyInfo.printDarkness;
		printSpeed = historyInfo.printSpeed;
		horizontalOffset = historyInfo.horizontalOffset;
		verticalOffset = historyInfo.verticalOffset;
		horizontalFlip = historyInfo.horFlip;
		antiColor = historyInfo.antiColor;

		printBitmap = historyInfo.getBitmap(true);
		// sHistoryInfo is the same object as historyInfo here, so both bitmaps come from one
		// record.
		previewBitmap = sHistoryInfo.getBitmap(false);
	}

	/**
	 * 发送打印任务
	 */
	final void sendPrintJob() {
		// 参数
		Bundle params = new Bundle();
		// Density and speed are only sent when the printer reports at least one level; otherwise
		// those keys are left out.
		PrinterInfo.Capability capability = PrinterService.getInstance().getPrinterCapability();
		if (capability.densityCount > 0)
			params.putInt("PRINT_DENSITY", printDarkness);
		if (capability.speedCount > 0)
			params.putInt("PRINT_SPEED", printSpeed);
		params.putBoolean("ANTI_COLOR", antiColor);
		params.putBoolean("HOR_FLIP", horizontalFlip);
		params.putInt("PRINT_DIRECTION", orientation.value());
		params.putInt("GAP_TYPE", gapType.value());
		// Lengths are multiplied by 100 and rounded for the keys ending in 01MM; for example,
		// 1.234 becomes 123.
		params.putInt("HORIZONTAL_OFFSET_01MM", Math.round(horizontalOffset * 100));
		params.putInt("VERTICAL_OFFSET_01MM", Math.round(verticalOffset * 100));
		params.putInt("GAP_LENGTH_01MM", Math.round(gapLength * 100));
		// For example, 3 copies of page 2 give a page list of [2, 2, 2].
		params.putInt("PRINT_COPIES", copies);

		// 生成打印页码，一份一份打印
		pageList = new DzArrayList<>();
		for (int i = 0; i < copies; i++)
			pageList.add(printPages);

		// 发送打印请求
		sendPrintRequest(this, params, pageList, null);
	}

	final void printImage() {
		// The printed bitmap when the option is on, otherwise the preview bitmap, rotated to the
		// record's orientation.
		if (showPrintedImage)
			showPreviewBitmap(printBitmap, orientation);
		else
			showPreviewBitmap(previewBitmap, orientation);
	}

	/**
	 * 显示可打印设置项
	 */
	private void buildSettingsItems() {
		ItemsBuilder itemsBuilder = new ItemsBuilder();
		// 打印历史成功的图片
		itemsBuilder.add(ItemsBuilder.HEADER_SPACE);
		itemsBuilder.add(new PrintImageItem(this, R.string.tip_display_printed_image, showPrintedImage));
		itemsBuilder.endGroup();

		// 打印份数
		itemsBuilder.beginGroup();
		itemsBuilder.add(new CopiesItem(this, R.string.print_printCopies, copies, 1, 500));
		itemsBuilder.endGroup();

		// 打印方向
		itemsBuilder.beginGroup();
		itemsBuilder.add(new OrientationItem(this, R.string.dzp_print_orientation, orientation.ordinal(), R.string.print_directions));
		itemsBuilder.add(new DividerItem());
		// 纸张类型
		List types = ResourceUtils.getStringList(R.array.GapType, 1);
		itemsBuilder.add(new PageTypeItem(this, R.string.printer_param_pagetype, gapType.ordinal(), types, null, true));
		itemsBuilder.add(new DividerItem());
		// 间隙长度
		itemsBuilder.add(new GapLengthItem(this, R.string.printer_param_gap_length, Math.round(gapLength * 1000), 500, 0, 30000, true));
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		// 打印浓度
		int maxPrintDensity = PrinterService.getInstance().getPrinterCapability().densityCount;
		// Darkness outside 0 to densityCount - 1 is shown as 0; with a count of 0 it is always 0.
		itemsBuilder.add(new DarknessItem(this, R.string.print_printDarkness, (printDarkness >= 0 && printDarkness < maxPrintDensity) ? printDarkness : 0, 0, maxPrintDensity, true));
		itemsBuilder.add(new DividerItem());
		// 打印速度
		int maxPrintSpeed = PrinterService.getInstance().getPrinterCapability().speedCount;
		itemsBuilder.add(new SpeedItem(this, R.string.print_printSpeed, (printSpeed >= 0 && printSpeed < maxPrintSpeed) ? printSpeed : 0, 0, maxPrintSpeed, true));
		itemsBuilder.endGroup();

		itemsBuilder.beginGroup();
		// 打印偏移
		itemsBuilder.add(new HorizontalOffsetItem(this, R.string.printer_horizontal_offset, Math.round(horizontalOffset * 1000), 1000, -30000, 30000, true));
		itemsBuilder.add(new DividerItem());
		itemsBuilder.add(new VerticalOffsetItem(this, R.string.printer_vertical_offset, Math.round(verticalOffset * 1000), 1000, -30000, 30000, true));
		itemsBuilder.add(new DividerItem());
		itemsBuilder.add(new FlipItem(this, R.string.printer_flip_horizontal, horizontalFlip));
		itemsBuilder.add(new AntiColorItem2(this, R.string.DzLabelEditor_antiPrint_prop_name, antiColor));
		itemsBuilder.add(new HintItem(DzConfig.getString(R.string.DzLabelEditor_antiPrint_footerHint)));
		itemsBuilder.add(new SpaceItem(128));
		itemsBuilder.endGroup();
		settingsList.setAdapter(itemsBuilder.build());
	}

	private void initTitle() {
		setTitleOption(R.string.printer_printer);
		printButton.setText(R.string.main_func_print);
	}

	void updatePrinterStatus() {
		// 更新打印机名称
		String name = "";
		// Only when the current printer is connected does its device name appear and the print
		// button show; otherwise a generic label is used and the button is hidden.
		if (DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected) {
			name = DzPrinterManager.getCurrPrinter().mDeviceName;
			printLayout.setVisibility(View.VISIBLE);
		} else {
			name = getResources().getString(R.string.str_printer);
			printLayout.setVisibility(View.GONE);
		}
		final String deviceName = name;
		// The name is applied by UpdateStatusTask, posted to the main handler so the update runs
		// on the main thread.
		ViewHandlers.getMainHandler().post(new UpdateStatusTask(this, deviceName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_list);
		// Must run before printImage and buildSettingsItems, which read the fields it fills.
		loadHistoryInfo();
		initViews();
		initTitle();
		printImage();
		buildSettingsItems();
		printerHandler = new PrinterStateListener(this);
		DzPrinterManager.piCurrChanged.registerReceiver(printerHandler);
		updatePrinterStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DzPrinterManager.piCurrChanged.unregisterReceiver(printerHandler);
	}

	@Override
	public void onTitleOptionClick(View v) {
		PrinterListActivity.launch(this, new PrinterListCallback2(this));
	}

	public static void launch(Context activity, HistoryManager.HistoryInfo historyInfo, ResultCallback callback) {
		// The record is kept both statically and as its historyFile extra; the extra is only read
		// when the static value is null.
		sHistoryInfo = historyInfo;
		launchIntent(new Intent(activity, PrintHistoryListActivity.class).putExtra("historyFile", historyInfo.historyFile), activity, callback);
	}

	// 获取适当大小的预览图
	private void showPreviewBitmap(Bitmap labelBitmap, DzBitmap.Direction direction) {
		// A null bitmap, or one that is zero-sized after rotation, leaves the preview unchanged.
		if (labelBitmap == null)
			return;
		Bitmap bitmap = DzBitmap.rotate(labelBitmap, direction);
		double labelWidth = bitmap.getWidth();
		double labelHeight = bitmap.getHeight();
		if (labelHeight <= 0 || labelWidth <= 0)
			return;
		// 预览图高宽
		int height, width;
		// 单位密度
		float density = com.syrovia.common.ScreenUtils.getDensity(this);
		// 屏幕宽度
		int screenWidth = com.syrovia.common.ScreenUtils.getScreenWidth(this);
		// 预览框边距
		int margin = (int) (density * 16.0);
		// 宽不变
		if (labelWidth / labelHeight >= 1) {
			width = screenWidth - margin * 2;
			height = (int) (width * labelHeight / labelWidth);
			// 高不变
		} else {
			height = screenWidth - margin * 2;
			width = (int) (height * labelWidth / labelHeight);
		}
		// 更改预览框大小
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (previewImage.getLayoutParams());
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.setMargins(margin, margin, margin, margin);
		previewImage.setLayoutParams(layoutParams);
		// 设置预览图
		previewImage.setImageBitmap(bitmap);
	}


	/**
	 * 打印标签
	 *
	 * @param context 构建此对象的context对象
	 * @param params 打印参数
	 * @param pageNumberList 请求打印的标签页
	 * @param callback 打印回调，当前未使用
	 */
	public void sendPrintRequest(Context context, Bundle params, DzArrayList<Integer> pageNumberList, PrintManager.OnPrintListener callback) {
		// A null context, params or page list returns without printing; callback is never passed
		// on.
		if (context == null || params == null || pageNumberList == null)
			return;

		// The task is built with this activity and the given context, and receives the pages and
		// params in one call.
		PrintTask printTask = new PrintTask(this, context);
		printTask.print(pageNumberList, params);
	}
}
