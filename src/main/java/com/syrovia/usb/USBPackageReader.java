/*
 * Runs a background thread that keeps pulling bulk transfers from one USB endpoint and passes each
 * positive-length read to a PackageReader. The parsed packages and command strings from that
 * reader are routed back to the subclass's abstract onReadPackage and onReadCommand. The thread
 * only runs after start() is called once construction is complete. stop() clears the connection so
 * the loop exits after its current read. onReadEnd() then runs on that thread, as it also does
 * after any exception.
 */
package com.syrovia.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

/**
 * USB读包辅助类。
 */
public abstract class USBPackageReader {
	protected final PackageReader mPackageReader = new PackageReader() {

		@Override
		protected void onReadPackage(DataPackage dataPackage) {
			USBPackageReader.this.onReadPackage(dataPackage);
		}

		@Override
		protected void onReadCommand(String cmd) {
			USBPackageReader.this.onReadCommand(cmd);
		}

	};

	protected UsbDeviceConnection mConnection;
	protected final UsbEndpoint mEndpoint;
	private final Thread mReadThread;

	public USBPackageReader(UsbDeviceConnection connection, UsbEndpoint endpoint) {
		this(connection, endpoint, 8);
	}

	public USBPackageReader(UsbDeviceConnection connection, UsbEndpoint endpoint, int priority) {
		mConnection = connection;
		mEndpoint = endpoint;
		mReadThread = new Thread() {
			@Override
			public void run() {
				try {
					int len = mEndpoint.getMaxPacketSize();
					// The buffer matches the endpoint's max packet size, falling back to 64 bytes
					// when that reports zero or less. The 20 ms timeout keeps each call short, so
					// a cleared connection is noticed quickly.
					byte[] readData = new byte[(len > 0) ? len : 64];
					int timeout = 20;
					int ret;
					while (mConnection != null) {
						ret = readData(readData, timeout);
						if (ret > 0) {
							onReadData(readData, ret);
						}
					}
				} catch (Throwable e) {
					DataChannelUSB.Log.info("readData() exception!");
				}
				onReadEnd();
			}
		};
		// Priority defaults to 8 through the two-argument constructor; Java thread priorities
		// range from 1 to 10.
		mReadThread.setPriority(priority);
	}

	/**
	 * Starts the read thread. Called once the subclass is constructed, so that its callbacks see
	 * the subclass's fields set.
	 */
	public void start() {
		mReadThread.start();
	}

	public void stop() {
		// Only clears the connection; the loop sees null at its next check and ends, so stop()
		// returns before the thread finishes.
		mConnection = null;
	}

	/**
	 * 清除现有数据缓存
	 */
	public void clearBuffer() {
		mPackageReader.clearBuffer();
	}

	/**
	 * 设置数据读取回调
	 */
	public void setOnDataCallback(PackageReader.OnDataCallback callback) {
		mPackageReader.setOnDataCallback(callback);
	}

	protected int readData(byte[] datas, int timeout) {
		return mConnection.bulkTransfer(mEndpoint, datas, datas.length, timeout);
	}

	protected void onReadData(byte[] datas, int length) {
		mPackageReader.onReadData(datas, length);
	}

	protected abstract void onReadPackage(DataPackage dataPackage);

	protected abstract void onReadCommand(String cmd);

	protected abstract void onReadEnd();
}
