package com.syrovia.weida.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.storage.AppPaths;

import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.AssetCopier;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.view.DzSplashActivity;

/**
 * The start steps of the splash screens of versions A and B.
 */
public final class SplashSteps {
	/**
	 * Only holds nested classes and is never instantiated.
	 */
	private SplashSteps() {
	}

	/**
	 * Handles the application's first-start events: after the agreement is accepted, operational
	 * control is set up and the permissions are requested; a refused agreement closes the splash.
	 */
	public static class StartupHandler extends Handler {
		private final DzSplashActivity activity;

		public StartupHandler(DzSplashActivity activity, Looper looper) {
			// Messages are handled on the given looper, not necessarily the main one.
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DzApplication.firstStartEvent) {
				// Operational control is set up before the permission check starts.
				OperationalControl.init();
				activity.checkPermissions();
				// Later activities send firstStartEvent again; the splash handles it once.
				DzApplication.activityNotifier.removeHandler(this);
			} else if (msg.what == DzApplication.firstStartDeniedEvent) {
				// A refused agreement closes the splash without removing this handler.
				activity.finish();
			}
		}
	}

	/**
	 * Unpacks a bundled zip (Fonts.zip, Logos.zip, OnlineLabels.zip) from the assets into the data
	 * folder when its version is newer than the stored one.
	 */
	public static class AssetZipCallback extends OperationalControl.OnOperationalNeedUpdateCallback {
		private final DzSplashActivity activity;
		private final String zipFileName;

		AssetZipCallback(DzSplashActivity activity, String zipFileName) {
			this.activity = activity;
			this.zipFileName = zipFileName;
		}

		@Override
		public void onUpdate() {
			new WorkThread() {
				@Override
				public void loop() {
					try {
						// The zip is copied into the data folder, unpacked there, and then
						// deleted.
						final String zipFilePath = AppPaths.DATA_DIR + zipFileName;
						// A null result means the copy failed, and nothing is unpacked.
						if (AssetCopier.copyAssetToFile(activity, zipFileName, zipFilePath) != null) {
							// Entry names in these zips are decoded as GBK.
							FileUtils.unzipWithCharset(zipFilePath, AppPaths.DATA_DIR, "GBK");
							FileUtils.deleteFile(zipFilePath);
						}
					} catch (Throwable e) {
						// Any failure is only printed. This callback makes no retry.
						e.printStackTrace();
					}
				}
			}.start(4);
		}
	}

	/**
	 * Each subclass only picks the asset zip name.
	 */
	public static class FontsVersionCallback extends AssetZipCallback {
		public FontsVersionCallback(DzSplashActivity activity) {
			super(activity, "Fonts.zip");
		}
	}

	public static class LogosVersionCallback extends AssetZipCallback {
		public LogosVersionCallback(DzSplashActivity activity) {
			super(activity, "Logos.zip");
		}
	}

	public static class OnlineLabelsVersionCallback extends AssetZipCallback {
		public OnlineLabelsVersionCallback(DzSplashActivity activity) {
			super(activity, "OnlineLabels.zip");
		}
	}
}
