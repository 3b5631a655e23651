/*
 * Runs a camera barcode scanner screen. onResume reads optional format, hint, charset and delay
 * extras, initialises CameraManager, and opens the camera either at once or once the preview
 * surface exists; a DecodeHandler then reports each decode attempt to onResult. A hit plays a
 * beep, marks the result points on the captured bitmap, and after resultDisplayDurationMs posts a
 * task that finishes the activity and confirms the result. A gallery image can be decoded instead,
 * and while that runs the decodingImage flag makes camera results trigger a new decode request. An
 * accelerometer listener keeps CameraManager's rotation in step with the device. onPause undoes
 * what onResume set up.
 */
package com.syrovia.basescanner.android;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.FileUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.google.zxing.BarcodeFormat;

import app.res3.ColorRes;
import app.res3.DecodeOptions;
import app.res3.DrawableIds;
import res.LayoutIds;
import app.res3.ScanHelper;
import app.res3.StringIds;
import app.res3.ViewIds;

import decoding.DecodeHandler;
import decoding.FormatSets;

import utils.BeepManager;
import utils.InactivityTimer;
import utils.IntentParser;

import com.syrovia.basescanner.camera.CameraManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class CaptureActivity extends DzActivity
		implements SurfaceHolder.Callback, ResultPointCallback, DecodeHandler.ResultCallback {
	private static final String TAG = "CaptureActivity";

	private DecodeHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Collection decodeFormats;
	private Map decodeHints;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	private ImageView flashImageView;
	private TextView flashTextView;

	private SensorManager sensorManager;

	private long resultDisplayDurationMs = 0;

	private boolean decodingImage;

	private ImageView backImageView;

	/**
	 * Swaps 90 and 270 and maps 360 to 0. Every other value passes through unchanged.
	 */
	private int mapRotation(int rotation){
		switch (rotation){
			case 90:
				return 270;
			case 270:
				return 90;
			case 360:
				return 0;
		}
		return rotation;
	}

	/**
	 * 角度变化动画.
	 *
	 * @param newDegree
	 *            新角度.
	 * @param oldDegree
	 *            原角度.
	 * @param animDuration
	 *            动画时间
	 */
	public void animateRotation(int newDegree, int oldDegree, long animDuration) {
		// Both angles are mapped first. The wrap below then picks the short way round: for
		// example, old 0 and new 90 become 0 and 270, and since 270 − 0 > 180, new becomes −90,
		// giving a 90° turn instead of 270°.
		oldDegree = mapRotation(oldDegree);
		newDegree = mapRotation(newDegree);
		// 根据起始角度和终止角度生成动画
		if (oldDegree - newDegree > 180) {
			oldDegree = oldDegree - 360;
		} else if (newDegree - oldDegree > 180) {
			newDegree = newDegree - 360;
		}
		Animation rotAnim = new RotateAnimation(oldDegree, newDegree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置动画结束时的效果，如果不设定，动画结束后会恢复到执行动画前的状态
		rotAnim.setFillAfter(true);
		rotAnim.setDuration(animDuration);
	}

	private static final String ACTION_SCAN = "com.syrovia.scanner.android.SCAN";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Window window = getWindow();
		// Keeps the display on while the scanner is showing.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(LayoutIds.capture);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// 尝试在Activity上设置 WindowManager.LayoutParams.FLAG_NEEDS_MENU_KEY参数
		try {
			// The flag is looked up by reflection. If the field is absent it is skipped silently;
			// any other failure is only printed.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			window.addFlags(field.getInt(null));
		} catch (NoSuchFieldException e) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Flips the stored front-light flag, committed synchronously, and toggles the torch
	 * separately. restoreFlashState later reads that flag to pick the button images.
	 */
	@SuppressLint("ApplySharedPref")
	public void onFlashClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean currentSetting = prefs.getBoolean("preferences_front_light_mode", false);
		prefs.edit().putBoolean("preferences_front_light_mode", !currentSetting).commit();

		CameraManager.getInstance().toggleTorch();
		updateFlashButton(!currentSetting, ViewIds.btn_flash_img);
	}

	public void onAlbumClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The request code 49153 is matched again in onActivityResult to recognise the picked
		// image.
		startActivityForResult(intent, 49153);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick does nothing. A null Uri from the picker is handled by
		// decodeUri.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 49153) {
			decodeUri(data.getData());
		}
	}

	/**
	 * Only the btn_flash_img or btn_flash_txt ids choose resources: true selects the "close light"
	 * icon and the "light off" text. For any other id both stay 0 and nothing is changed.
	 */
	private void updateFlashButton(boolean currentSetting, int type) {
		int flashImg = 0;
		int flashText = 0;
		if (type == ViewIds.btn_flash_img || type == ViewIds.btn_flash_txt) {
			flashImg = currentSetting ? DrawableIds.scan_close_light : DrawableIds.scan_open_light;
			flashText = currentSetting ? StringIds.DzScanner_press_to_light_off
					: StringIds.DzScanner_press_to_light_on;
		}
		if (flashImg != 0) {
			((ImageView) findViewById(type)).setImageResource(flashImg);
			TextView text = findViewById(ViewIds.btn_flash_txt);
			text.setText(getResources().getText(flashText));
		}
	}

	public void onBack(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onBackClick(View v) {
		onBack(v);
	}

	/**
	 * Returning true consumes the key. Focus, camera and volume-down request focus; back cancels;
	 * volume-up toggles the torch without touching the stored flag.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_FOCUS :
			case KeyEvent.KEYCODE_CAMERA :
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				// 自动聚焦
				CameraManager.getInstance().requestFocus();
				return true;
			case KeyEvent.KEYCODE_BACK :
				setResult(RESULT_CANCELED);
				finish();
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP :
				// 用于闪光灯控制
				CameraManager.getInstance().toggleTorch();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the sensor first, then quits the handler and clears it so the next initCamera builds a
	 * new one, then closes the camera.
	 */
	@Override
	protected void onPause() {
		if (sensorManager != null) { // 解除注册加速传感器监听
			sensorManager.unregisterListener(orientationListener);
		}

		if (handler != null) {
			handler.quitDecoding();
			handler = null;
		}
		inactivityTimer.onPause();
		CameraManager.getInstance().closeDriver();
		// If the surface never appeared, the callback added in onResume is removed so that
		// surfaceCreated cannot open the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = findViewById(ViewIds.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		ToastUtils.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		String action = (intent == null) ? null : intent.getAction();

		// Formats and charset are cleared each time so that values from an earlier intent are not
		// reused unless the current intent sets them again.
		decodeFormats = null;
		characterSet = null;

		viewfinderView = findViewById(ViewIds.viewfinder_view);
		flashTextView = findViewById(ViewIds.btn_flash_txt);
		flashImageView = findViewById(ViewIds.btn_flash_img);
		backImageView = findViewById(ViewIds.title_backicon);

		if (intent != null) {
			// A missing extra gives 0, which means no delay before finishing and no result bitmap
			// shown in handleDecode.
			resultDisplayDurationMs = getIntent().getLongExtra("RESULT_DISPLAY_DURATION_MS", 0L);

			// 扫描指定类型的码
			if (ACTION_SCAN.equals(action)) {
				// Formats and hints are taken only from intents carrying ACTION_SCAN.
				decodeFormats = FormatSets.parseFormats(intent);
				decodeHints = IntentParser.parseHints(intent);
			}

			// 指定字符集
			characterSet = intent.getStringExtra("CHARACTER_SET");
		}

		// 初始化CameraManager
		CameraManager.init(getApplication());
		// The handler is cleared so that initCamera creates a fresh one for this session.
		handler = null;

		showViewfinder();

		SurfaceView surfaceView = findViewById(ViewIds.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (hasSurface) {
			// 这个Activity的Surface已经创建。唯一剩下的就是把初始化好相机。
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

		beepManager.updatePrefs();
		inactivityTimer.onResume();

		SharedPreferences aSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		restoreFlashState(aSharedPreferences);
		// Auto-rotation defaults to on. The sensor listener reads screenRotationEnabled on every
		// event.
		boolean screenRotation = aSharedPreferences.getBoolean("preferences_screen_rotation", true);
		screenRotationEnabled = screenRotation;

		// 为加速传感器注册
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is registered at the fastest rate here and unregistered in onPause.
		sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}

	private boolean screenRotationEnabled;

	/**
	 * With rotation disabled, the listener acts only when CameraManager reports 360; it then
	 * replaces that with the stored key_orientation (default 0) and applies it with no animation.
	 * With rotation enabled, readings where |x| + |y| < 2 count as lying flat, and an axis must
	 * exceed 0.7 of the other to win. For example, x = 1, y = 9 gives 0; x = 9, y = 1 gives 270; x
	 * = −9, y = 1 gives 90. A diagonal such as x = 6, y = 6 keeps the current rotation.
	 */
	SensorEventListener orientationListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[SensorManager.DATA_X];
				float y = event.values[SensorManager.DATA_Y];
				final CameraManager cm = CameraManager.getInstance();
				if (cm == null) {
					return;
				}
				SharedPreferences aSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				int newRotation = 0;
				if (!screenRotationEnabled) {
					if (aSharedPreferences == null)
						return;
					newRotation = cm.getRotation();
					if (newRotation == 360) {
						newRotation = aSharedPreferences.getInt("key_orientation", 0);
					} else {
						return;
					}
					animateRotation(newRotation, cm.getRotation(), 0);
					cm.setRotation(newRotation);
					return;
				}
				if (Math.abs(x) + Math.abs(y) < 2) {
					// 当成平放
					return;
				}
				newRotation = cm.getRotation();
				if (Math.abs(x) * 10 < y * 7) {
					newRotation = 0;
				} else if (Math.abs(x) * 10 < -y * 7) {
					newRotation = 180;
				} else if (Math.abs(y) * 10 < x * 7) {
					newRotation = 270;
				} else if (Math.abs(y) * 10 < -x * 7) {
					newRotation = 90;
				} else {
					return;
				}

				// The 500 ms animation and the new rotation are applied only when the orientation
				// has actually changed.
				if (newRotation == cm.getRotation())
					return;
				animateRotation(newRotation, cm.getRotation(), 500);
				cm.setRotation(newRotation);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void restoreFlashState(SharedPreferences aSharedPreferences) {
		boolean flashOn = aSharedPreferences.getBoolean("preferences_front_light_mode", false);
		updateFlashButton(flashOn, ViewIds.btn_flash);
	}

	/**
	 * A path that resolves to no existing file shows a toast and stops there.
	 */
	private void decodeUri(Uri uri) {
		if (uri == null)
			return;

		String path = FileUtils.getPathFromUri(this, uri);
		if (!FileUtils.isExistingFile(path)) {
			ToastUtils.show(getString(StringIds.DzScanner_msg_file_not_exist, path));
			return;
		}

		// While this flag is set, onResult discards camera results. It is cleared by a successful
		// result here, or when the failure dialog is dismissed.
		decodingImage = true;
		new DecodeOptions(decodeHints).setFormats(decodeFormats).setCharacterSet(characterSet)
				.decodeFile(path, new ScanHelper.ScanCallback() {
			@Override
			public void onError(Exception e) {
				showDecodeFailure();
			}

			@Override
			public void onResult(ScanHelper.ScanResult scanResult) {
				decodingImage = false;
				// No bitmap is passed, so handleDecode shows no result image.
				handleDecode(scanResult.decodedResult, null);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Execution continues after the log, and initCamera then throws for a null holder.
		if (holder == null) {
			logger.errorFormat(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// hasSurface ensures the camera is initialised only once per surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once the surface is gone, the next onResume waits for surfaceCreated instead of opening
		// the camera at once.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		CameraManager cm = CameraManager.getInstance();
		if (cm != null) {
			cm.setRotation(cm.getRotation());
		}
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 *
	 * @param scanResult
	 *            The contents of the barcode.
	 */
	private void handleDecode(Result scanResult, Bitmap barcode) {
		// The result image is shown only when a bitmap exists and a positive display time was
		// requested. finish and confirm are posted through the handler after that delay, so
		// nothing is delivered if the handler has already been cleared by onPause.
		beepManager.playBeepSound();

		if (barcode != null && resultDisplayDurationMs > 0) {
			viewfinderView.setResultBitmap(barcode);
		}

		final ScanHelper.ScanResult result = new ScanHelper.ScanResult(scanResult, barcode);
		if (handler != null) {
			handler.postTask(new DecodeHandler.DelayedTask() {

				@Override
				public void execute() {
					finish();
					confirm(result);
				}

			}, resultDisplayDurationMs);
		}
	}

	/**
	 * Superimpose a line for 1D or dots for 2D to highlight the key features of
	 * the barcode.
	 *
	 * @param barcode
	 *            A bitmap of the captured image.
	 * @param rawResult
	 *            The decoded results which contains the points to draw.
	 */
	private Bitmap drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
		if (barcode == null) {
			return null;
		}

		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(ColorRes.result_points));
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
			} else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A
					|| rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				// Hacky special case -- draw two lines, for the barcode and
				// metadata
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
				drawLine(canvas, paint, points[2], points[3], scaleFactor);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					if (point != null) {
						canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
					}
				}
			}
		}
		return barcode;
	}

	/**
	 * Draws nothing if either end point is null.
	 */
	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
		if (a != null && b != null) {
			canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor * b.getY(), paint);
		}
	}

	@Override
	public void onResult(Result result) {
		if (decodingImage || result == null) {
			if(handler != null) {
				handler.requestDecode();
				drawViewfinder();
			}
		} else {
			inactivityTimer.onActivity();
			Bitmap barcode = handler.getBarcodeBitmap();
			drawResultPoints(barcode, handler.getScaleFactor(), result);
			handleDecode(result, barcode);
		}
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

	/**
	 * decodingImage is cleared only when the dialog button is pressed, so camera results stay
	 * ignored until then.
	 */
	private void showDecodeFailure() {
		DialogHelper.showSimpleCloseDialog(this, StringIds.DzScanner_title_decode_fail,
				StringIds.DzScanner_msg_decode_image_fail, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						decodingImage = false;
					}
				});
	}

	/**
	 * Returns early if the camera is already open, for example when a surface callback arrives
	 * late. A handler is created only when none exists, which onResume ensures by clearing it.
	 * Both IOException and RuntimeException lead to a dialog whose button finishes the activity.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (CameraManager.getInstance().isOpen()) {
			logger.warnFormat(TAG, "initCamera() while already openScan -- late SurfaceView callback?");
			return;
		}
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
			if (handler == null) {
				handler = new DecodeHandler(this, decodeFormats, decodeHints, characterSet, this);
				drawViewfinder();
			}

		} catch (IOException ioe) {
			logger.warnFormat(TAG, ioe.toString());
			showCameraError();
		} catch (RuntimeException e) {
			logger.warnFormat(TAG, "Unexpected error initializing camera", e);
			showCameraError();
		}
	}

	private void showCameraError() {
		DialogHelper.showSimpleCloseDialog(this, getString(StringIds.app_name),
				getString(StringIds.DzScanner_msg_camera_framework_bug), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	/**
	 * 绘画焦点框
	 */
	public void drawViewfinder() {
		// Removes any result bitmap so that the live preview frame shows again.
		viewfinderView.clearResultBitmap();

	}

	private void showViewfinder() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

}
