/*
 * Runs a Bluetooth send-speed test against the current printer and shows the result in a menu
 * list. The printer and its PHY flags are read once in onCreate, before the first refreshMenu,
 * which needs printerInfo and the adapter. Pressing the start button first sends one zero-payload
 * command, and any reply to it starts runSpeedTest. runSpeedTest queues loopCount data commands
 * plus one end marker, then times how long the printer takes to answer. The reply callback fills
 * resultText and posts refreshMenu to the main handler, which rebuilds the list from scratch each
 * time.
 */
package com.syrovia.weidacore.main;

import android.os.Bundle;
import android.view.View;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.PacketBuffer;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.base.BaseActivity;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import app.ui.item.TipContentItem;

public class BLESpeedTestSendDataActivity extends BaseActivity {

	/**
	 * Wall-clock times in milliseconds around the bulk send; endTime is overwritten by every reply
	 * to it.
	 */
	private long startTime;
	private long endTime;

	private PrinterInfoProvider printer;
	private IDzPrinter.PrinterNfcInfo printerInfo;
	/**
	 * Both stay 0 when the printer returns no param.
	 */
	private int sendPhyMode;
	private int recvPhyMode;

	private MenuAdapter adapter;
	private DzListView listView;

	private String resultText;
	/**
	 * Package-private so InputDialogTask can overwrite it from the edit dialog.
	 */
	int loopCount = 100000;

	private void initListView() {
		listView = findViewById(ViewIds.ble_send_data_listview);

		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
	}
	private void initPrinter() {
		// 获取打印机实例
		printer = (PrinterInfoProvider)IDzPrinter.PrinterHelper.getPrinter();
		printerInfo = printer.getPrinterInfo();

		PrinterInfoProvider.PrinterParam param = printer.getParam();
		if (param != null) {
			sendPhyMode = param.extraFlagsA;
			recvPhyMode = param.extraFlagsB;
		}
	}

	/**
	 * Rebuilds every group on each call, so it is also how resultText is shown or hidden; the
	 * result group is added only when resultText is non-empty.
	 */
	final void refreshMenu() {
		ItemsBuilder items = new ItemsBuilder();

		items.beginGroup();
		items.addItem(new ValueItem("名称", printerInfo.deviceName, false));
		items.endGroup();

		items.beginGroup();
		items.addItem(new ValueItem("测试内容", "1F7F0300000188", false));
		items.endGroup();

		items.beginGroup();
		items.addItem(new EditableMenuItem(this, "数据循环次数", "" + loopCount, true));
		items.endGroup();

		items.beginGroup();
		items.addItem(new ItemTextButton("开始测试", ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR), ResourceUtils.getColor(ColorResources.battery_green)) {

			@Override
			public void onClick(View view) {
				// Clearing the result and refreshing first hides the previous run's figures while
				// the new test is running.
				resultText = null;
				refreshMenu();

				// 发送测试指令
				sendTestCommand(new CompletionCallback() {

					@Override
					public void onComplete() {
						// 执行速度测试
						runSpeedTest();
					}
				});
			}
		});
		items.endGroup();

		if (!StringUtils.isEmpty(resultText)) {
			items.beginGroup();
			items.addItem(new TipContentItem(resultText, ColorResources.DZ_DARK_GRAY_COLOR));
			items.endGroup();
		}

		adapter.setItems(items);
		listView.refreshList();
	}

	private void runSpeedTest() {
		resultText = null;

		PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
		// Payload for each counted command; the final command differs only in its last byte (-1),
		// which marks the end of the run.
		byte[] data = {0, 0, 1};
		
		for (int i = 0; i < loopCount; i++) {
			packets.addCommand((byte)0x7F, data);
		}

		packets.addCommand((byte)0x7F, new byte[]{0, 0, -1});

		startTime = System.currentTimeMillis();
		printer.sendPackets(packets, new IDzPrinter.ByteCallback() {
			
			@Override
			public void onData(byte[] bytes) {
				endTime = System.currentTimeMillis();
				// Only a reply with at least 9 bytes and -1 in byte 3 is parsed; any other reply
				// leaves resultText null, so the refresh below shows no result.
				if (bytes != null && bytes.length >= 9 && bytes[3] == -1) {
					// Bytes 4 to 7 are read as a big-endian unsigned count; for example 00 01 86
					// A0 gives 100000.
					int value = ((bytes[4]&0xFF) << 24) | ((bytes[5]&0xFF) << 16) | ((bytes[6]&0xFF) << 8) | (bytes[7]&0xFF);
					if (value == loopCount) {
						int time = (int)(endTime - startTime);

						// Counts 7 bytes per queued command, end marker included; with loopCount
						// 100000 this is 100001 × 7 = 700007.
						int size = (loopCount + 1) * 7;
						resultText = 
								"发送成功字节数量："  + size + "，" +
								"\n开始时间：" + startTime + "，" +
								"\n结束时间：" + endTime + "，" +
								"\n耗时：" + time + " ms，" +
								"\n发送速度：" + (size / time) + " kb/s, " +
								"\n打印机向手机发送数据时使用的 PHY 模式：" + sendPhyMode + ", " +
								"\n打印机从手机接收数据时使用的 PHY 模式：" + recvPhyMode + ", " +
								"\n当前手机支持LE 2M PHY：" + BluetoothUtils.supportsLe2MPhy(BLESpeedTestSendDataActivity.this) + ", " +
								"\n当前手机支持LE CODE PHY：" + BluetoothUtils.supportsLeCodedPhy(BLESpeedTestSendDataActivity.this);

					} else {
						resultText = "发送" + loopCount + "条，接收到" + value + "条，丢失" + (loopCount - value) + "条。";
					}
				}
				// onData is not assumed to run on the UI thread, so the list refresh is posted to
				// the main handler.
				ViewHandlers.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						refreshMenu();
					}
				});
			}
			
			@Override
			public void onProgress(IDzPrinter.GeneralProgress progress, Object param) {
			}
		});
	}

	/**
	 * Sends a single command with three zero bytes and calls back on the first reply, whatever its
	 * content.
	 */
	private void sendTestCommand(final CompletionCallback callback) {

		PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
		byte[] data = new byte[3];

		packets.addCommand((byte)0x7F, data);

		printer.sendPackets(packets, new IDzPrinter.ByteCallback() {

			@Override
			public void onData(byte[] bytes) {
				if (callback != null) {
					callback.onComplete();
				}
			}

			@Override
			public void onProgress(IDzPrinter.GeneralProgress progress, Object param) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置要显示的内容界面
		setContentView(LayoutRes.activity_ble_speed_send_data);

		// 初始化打印机实例
		initPrinter();

		initListView();
		refreshMenu();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放打印机实例资源
		IDzPrinter.PrinterHelper.getPrinter().quit();
	}

	/**
	 * Called once the probe command in sendTestCommand gets any reply.
	 */
	public interface CompletionCallback {
		void onComplete();
	}
}
