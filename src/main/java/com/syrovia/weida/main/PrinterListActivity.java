/*
 * Lists the printers found by a device discovery scan, with the currently connected printer in its
 * own group on top, and makes the one the user picks the current printer. Discovery, printer-state
 * and connect events arrive through handlers registered in onCreate and removed in onDestroy.
 * Found printers are kept in several maps keyed by a normalized name, and refreshPrinterList
 * rebuilds the rows and printerEntries from foundPrinters on every call. Permission and adapter
 * checks run on resume and whenever Bluetooth or location settings change; their outcome sets
 * currentPermissionKey, which decides what the title option button does. Scanning is tracked in
 * scanState: scans begun with beginScan(false) end through searchTimer, and those begun with
 * beginScan(true) end on the discovery's end message or the button.
 */
package com.syrovia.weida.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.syrovia.android.weida.R;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.BitUtils;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.DzPrinterManager.DzConnectCause;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter.AddressType;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.IDzPrinter2.DiscoveriedPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.base.MyBaseActivity;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.weida.view.PrinterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressLint({"MissingPermission", "HandlerLeak"})
public class PrinterListActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	// Pairs a listed printer's info with the group it is shown in; refreshPrinterList creates
	// these with Connected or Searched.
	class PrinterEntry {
		public final DzPrinterInfo info;
		public final PrinterType type;

		public PrinterEntry(DzPrinterInfo info, PrinterType type) {
			this.info = info;
			this.type = type;
		}
	}

	enum PrinterType {
		Connected, History, Bonded, Searched,;
	}

	public interface PermissionCallback {
		void onSuccess();

		void onFailure(String message, String action);
	}

	public interface PermissionErrorCallback {
		void onDenied(String message, String action);
	}

	public class PermissionHelper {
		/**
		 * Reports only failures to the caller; a grant is handled by handlePermissionGranted,
		 * which records the granted key and may start a scan.
		 */
		public void requestPermission(PermissionErrorCallback errorCallback) {
			requestPermissionWithCallback(new PermissionCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(String message, String action) {
					errorCallback.onDenied(message, action);
				}
			});
		}

		public void requestPermissionWithCallback(PermissionCallback callback) {
			// From API S (Android 12) scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT instead
			// of the legacy Bluetooth and location permissions, so the requested set depends on
			// the SDK level.
			final String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
					? new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
							"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}
					: new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
			DzPermission.checkPermissions(PrinterListActivity.this.activity, permissions, new DzPermission.CheckPermissionListener() {
				@Override
				public void onFailed(String[] failed, int index) {
					// An out-of-range index gives an empty name, which then maps to the Bluetooth
					// permission key.
					String permission = failed != null && index >= 0 && index < failed.length ? failed[index] : "";
					// Example: BLUETOOTH_SCAN denied on API S or later gives the nearby-device
					// key; BLUETOOTH_ADMIN below S also contains "BLUETOOTH_" but gives the
					// Bluetooth key because the SDK test fails.
					String keyId = permission.contains("LOCATION") ? permissionLocationKey
							: permission.contains("BLUETOOTH_") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? permissionNearbyDeviceKey : permissionBluetoothKey;
					handlePermissionDenied(callback, DzPermission.getCheckNoPermissionTipContent(permission), keyId);
				}

				@Override
				public void onSuccess(String[] granted) {
					// Granted permissions are not enough: the adapter must exist and be on, and
					// below API S a location provider must be on too; each failing check reports
					// its own function key.
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter == null || !adapter.isEnabled()) {
						handlePermissionDenied(callback, ResourceUtils.getString(R.string.message_function_not_enable_to_use_printer), functionBluetoothKey);
					} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !isLocationEnabled()) {
						handlePermissionDenied(callback, ResourceUtils.getString(R.string.message_function_not_enable_to_location), functionLocationKey);
					} else {
						handlePermissionGranted(callback);
					}
				}
			});
		}

		private void handlePermissionDenied(PermissionCallback callback, String message, String keyId) {
			callback.onFailure(message, keyId);
		}

		private void handlePermissionGranted(PermissionCallback callback) {
			// The granted key is recorded before the callback so the title button toggles
			// scanning; onPermissionStatus also schedules a scan start.
			onPermissionStatus(hasPermissionKey, null);
			callback.onSuccess();
		}
	}

	protected PrinterListActivity(DzActivity.ResultCallback activityParam) {
		super(activityParam);
		this.delayedScanTask = null;
		// Run by searchTimer; restoreState true puts scanState back to savedScanState, which
		// scheduleScanStop and startScan set to 0, so a timed scan returns to idle.
		this.timeoutTask = new Runnable() {

			@Override
			public void run() {
				// Ends an automatic scan and returns to the saved state
				finishScan(false, true);
			}
		};
		this.searchTimer = new DelayedTask(this.timeoutTask);

		// Any adapter state change, on or off, re-runs the permission and adapter checks so the
		// tip and the button follow it.
		this.bluetoothStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					requestPermissions();
				}
			}
		};
	}

	@Override
	public void onCreate(DzActivity activity, Bundle savedInstanceState) {
		// Sets the title, the search button text and the no-printer tip before the first check
		// result arrives.
		updateEmptyView();
		if (this.listView != null) {
			this.listView.setOnItemClickListener(this);
		}
		if (this.activity != null) {
			this.activity.setNavigationListener((view, id, content) -> {
				handlePermissionKey();
				return true;
			});
			DzPrinterManager.piOnDiscovery.registerReceiver(this.discoveryListener);
		}

		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.activity.registerReceiver(this.bluetoothStateReceiver, filter);
		// Location setting changes are watched as well because below API S the checks also require
		// a location provider.
		this.activity.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, this.locationObserver);
		// Two receivers on the same current-printer notifications: one may start a scan after
		// connect transitions, the other rebuilds the list; onOk removes only the second.
		DzPrinterManager.piCurrChanged.registerReceiver(this.stateListener);
		DzPrinterManager.piCurrChanged.registerReceiver(this.secondaryStateListener);
		refreshPrinterList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemBase data = ItemBase.getData(view);
		if (data instanceof PrinterItem) {
			DzPrinterInfo printerInfo = ((PrinterItem) data).printerInfo;
			this.listView.postDelayed(() -> onOk(activity, printerInfo), 50L);
		}
	}

	DzPrinterInfo connectedPrinter = null;
	// Rows drawn by the last refreshPrinterList, keyed by normalized shownName and rebuilt from
	// foundPrinters on every refresh; addOrUpdatePrinter uses it to tell listed printers from new
	// ones.
	final Map<String, PrinterEntry> printerEntries = new HashMap<String, PrinterEntry>();
	// List items of the searched printers under the same keys, rebuilt together with
	// printerEntries.
	final Map<String, PrinterItem> searchedItems = new HashMap<String, PrinterItem>();
	// Record each printer had when the list was last redrawn for it; isPrinterChanged compares new
	// sightings against it.
	final Map<String, DiscoveriedPrinter> lastPrinters = new HashMap<String, DiscoveriedPrinter>();

	private static final int STATE_IDLE = 0;
	private static final int STATE_DISCOVERING_AUTO = 1;
	private static final int STATE_DISCOVERING_MANUAL = 2;
	// Scan state: 0 idle, 1 and 2 discovering (startDiscovery(false) sets STATE_DISCOVERING_AUTO,
	// startDiscovery(true) STATE_DISCOVERING_MANUAL), 3 a requested scan not yet started, 4 left
	// by finishScan when the state is not restored; isBusy covers 1 to 3, isOtherState any other
	// nonzero value.
	int scanState = 0;
	// Value finishScan restores when restoreState is true; set to 0 when a scan is requested and
	// to 4 after a finish without restore.
	int savedScanState = 0;

	void beginScan(boolean isManual) {
		// Ignored only while discovery runs; from 0, 3 or 4 a new scan starts.
		if (isDiscovering()) {
			return;
		}
		// autoStartScan receives isManual directly; startScan hands it to startDiscovery, where
		// true selects STATE_DISCOVERING_MANUAL with the start toast, and startScan then arms no
		// timeout.
		autoStartScan = isManual;
		// 3 marks the request until startDiscovery sets 1 or 2; savedScanState 0 means a finish
		// with restore returns to idle.
		scanState = 3;
		savedScanState = STATE_IDLE;
		startScan();
	}

	// restoreState false leaves scanState at 4 when a scan was busy.
	void stopScan(boolean immediate) {
		finishScan(immediate, false);
	}

	private boolean isDiscovering() {
		return scanState == 1 || scanState == 2;
	}

	private boolean isBusy() {
		return scanState == 1 || scanState == 2 || scanState == 3;
	}

	private boolean isIdle() {
		return scanState == 0;
	}

	// True for 4, the value finishScan leaves after a stop without restore; onPause uses it to
	// reset to idle.
	private boolean isOtherState() {
		return scanState != 0 && scanState != 1 && scanState != 2 && scanState != 3;
	}

	private boolean autoStartScan;
	boolean pendingConnect = false;
	// Printers of the running discovery keyed by normalized shownName; startDiscovery clears it
	// and refreshPrinterList builds the searched rows only from it.
	final Map<String, DiscoveriedPrinter> foundPrinters = new HashMap<String, DiscoveriedPrinter>();
	// Latest record per printer under the same key, updated even after the printer left
	// foundPrinters; getRssi reads signal values from here.
	final Map<String, DiscoveriedPrinter> printersByAddress = new HashMap<String, DiscoveriedPrinter>();
	// The same records keyed by normalized macAddress instead of shownName.
	final Map<String, DiscoveriedPrinter> printersByName = new HashMap<String, DiscoveriedPrinter>();
	// Ends scans begun with autoStartScan false by running timeoutTask.
	final DelayedTask searchTimer;
	// Created on the first onResume and reused; scheduling it refreshes the list, and onPause
	// cancels it.
	DelayedTask scanTimer = null;
	// Pending beginScan(false) posted on the list view by scheduleScanStop; both scheduleScanStop
	// and finishScan remove it before dropping the reference.
	Runnable delayedScanTask = null;
	final Runnable timeoutTask;
	// Values of currentPermissionKey. They must stay final with literal initializers, because
	// handlePermissionKey and onPermissionStatus use them as switch case labels.
	private final String permissionBluetoothKey = "Permission_Bluetooth";
	private final String permissionNearbyDeviceKey = "Permission_Nearby_Device";
	private final String permissionLocationKey = "Permission_Location";
	private final String functionBluetoothKey = "Function_Bluetooth";
	private final String functionLocationKey = "Function_Location";
	private final String hasPermissionKey = "HasPermission";

	private String currentPermissionKey;
	private BroadcastReceiver bluetoothStateReceiver;
	// Raw signal change beyond which isPrinterChanged reports a change.
	private int rssiThreshold = 20;
	private PermissionHelper permissionHelper;
	// Built with a null handler, so onChange is not bound to the main thread; the check is posted
	// to the main handler because it updates views.
	final private ContentObserver locationObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			ViewHandlers.getMainHandler().post(() -> requestPermissions());
		}
	};

	// msg.obj carries the previous state; the current state and printer are read from
	// DzPrinterManager.
	protected Handler stateListener = ViewHandlers.createHandler(msg -> {
		if (msg.obj instanceof PrinterState) {
			onPrinterStateChanged((PrinterState) msg.obj, DzPrinterManager.getCurrPrinterState(), DzPrinterManager.getCurrPrinter());
		}
		return true;
	});
	protected Handler secondaryStateListener = ViewHandlers.createHandler(msg -> {
		onConnectChanged(DzPrinterManager.getCurrPrinter());
		return true;
	});

	private boolean isPrinterChanged(DiscoveriedPrinter printer) {
		if (printer == null) {
			return false;
		}
		// Example: a stored raw rssi of -60 and a new -85 differ by 25, above rssiThreshold 20, so
		// it counts as changed; a shown level going from 3 to 1 (difference 2) counts too.
		// Objects.requireNonNull throws NullPointerException when no record is stored under this
		// key.
		if (lastPrinters.size() > 0) {
			String macAddress = DzString.normalize(printer.shownName);

			if (Math.abs(Objects.requireNonNull(lastPrinters.get(macAddress)).getShownRssiLevel() - printer.getShownRssiLevel()) > 1 || (printer.rssi != null && lastPrinters.get(macAddress).rssi != null && Math.abs(lastPrinters.get(macAddress).rssi - printer.rssi) > rssiThreshold)) {
				return true;
			}
		}
		return false;
	}

	private String findConnectTime(String macAddress) {
		if (DzString.isEmpty(macAddress)) {
			return null;
		}
		// Linear search of the stored printer infos by device address; the first match wins, and
		// null means none matched.
		List<DzPrinterInfo> scanedPrinters = DzPrinterInfo.getAllPrinterInfos();
		if (scanedPrinters != null) {
			for (DzPrinterInfo printerInfo : scanedPrinters) {
				if (printerInfo != null && DzString.isEqual(macAddress, printerInfo.mDeviceAddress)) {
					return printerInfo.mConnectTime;
				}
			}
		}
		return null;
	}

	protected void startDiscovery(boolean isAuto) {
		if (isDiscovering()) {
			return;
		}
		// true selects STATE_DISCOVERING_MANUAL, and only that case shows the start toast.
		scanState = isAuto ? STATE_DISCOVERING_MANUAL : STATE_DISCOVERING_AUTO;
		this.activity.setTitleOptionText(ResourceUtils.getString(R.string.str_stop_discovery));
		if (isAuto) {
			ToastUtils.show(R.string.dzp_toast_discovery_started);
		}

		// A new discovery starts from an empty list and count; printersByName and lastPrinters
		// keep their records.
		foundCount = 0;
		foundPrinters.clear();
		printersByAddress.clear();
		refreshPrinterList();
	}

	private void removePrinter(DiscoveriedPrinter printer) {
		if (printer == null) {
			return;
		}
		if (foundPrinters.containsKey(printer.shownName)) {
			// Iterates a copy so that removing from foundPrinters inside the loop cannot throw
			// ConcurrentModificationException.
			for (String key : new HashMap<>(foundPrinters).keySet()) {
				if (!DzString.isEqual(key, printer.shownName)) {
					continue;
				}
				foundPrinters.remove(key);
				printerEntries.remove(key);
				printersByAddress.remove(key);
				printersByName.remove(key);
				break;
			}
			// The list is only redrawn when the printer was among the found ones.
			refreshPrinterList();
		}
	}

	void addOrUpdatePrinter(DiscoveriedPrinter foundPrinter) {
		if (foundPrinter == null) {
			return;
		}

		DiscoveriedPrinter printer;
		// Every map except printersByName is keyed by this normalized shownName.
		String macAddress = DzString.normalize(foundPrinter.shownName);

		// A shown signal level of 0 is treated as the printer being gone; a printer not in
		// foundPrinters is simply ignored.
		if (foundPrinter.getShownRssiLevel() == 0) {
			if (foundPrinters.containsKey(macAddress)) {
				// The printer is no longer found and is removed
				foundPrinters.remove(macAddress);

				printerEntries.remove(macAddress);
				printersByAddress.remove(macAddress);
				printersByName.remove(macAddress);
				refreshPrinterList();
			}
			return;
		} else if (foundPrinter.discoveriedType == AddressType.WiFi) {
			printer = foundPrinter;
		} else {
			// Wi-Fi sightings are kept as they are; Bluetooth ones are retyped from the type
			// BluetoothUtils derives from the name, and unknown types are dropped without being
			// listed.
			switch (BluetoothUtils.getPrinterType(foundPrinter.shownName)) {
				case LSPP:
				case SPP: {
					printer = new DiscoveriedPrinter(foundPrinter, AddressType.SPP);
					break;
				}
				case BLE: {
					printer = new DiscoveriedPrinter(foundPrinter, AddressType.BLE);
					break;
				}
				case Dual: {
					printer = new DiscoveriedPrinter(foundPrinter, AddressType.DUAL);
					break;
				}
				default: {
					return;
				}
			}
		}
		// After startDiscovery clears foundPrinters, its refresh also leaves printerEntries
		// without searched entries, so the next sighting of each printer takes the add branch
		// below.
		if (printerEntries.containsKey(macAddress)) {
			// Modify the printer information that is already listed
			DiscoveriedPrinter lastPrinter = printersByAddress.get(macAddress);
			if (printer.addressType == AddressType.BLE && lastPrinter != null && lastPrinter.addressType != AddressType.BLE) {
				// Keep the earlier record of the other type and only take over the signal strength;
				// without a new value, the last known one is used.
				Integer rssi = (foundPrinter.rssi == null) ? getRssi(printer.shownName) : foundPrinter.rssi;
				printer = new DiscoveriedPrinter(lastPrinter, rssi);
			} else if (printer.rssi == null) {
				// Without a new signal strength value, the last known one is used.
				Integer rssi = getRssi(printer.shownName);
				if (rssi != null) {
					printer = new DiscoveriedPrinter(printer, printer.addressType, rssi);
				}
			}

			// foundPrinters is only updated here, never refilled, so a printer removed from it
			// stays out of the rows until it is added again.
			if (foundPrinters.containsKey(macAddress)) {
				foundPrinters.put(macAddress, printer);
			}
			printersByAddress.put(macAddress, printer);
			printersByName.put(DzString.normalize(printer.macAddress), printer);
			// When equals(lastPrinter, true) holds, no tip update or redraw happens.
			if (printer.equals(lastPrinter, true)) {
				// Nothing changed
				return;
			}

			showEmptyMessage();

			if (updatePrinterFlags()) {
				// Some printer types change and you need to refresh the entire list.
				refreshPrinterList();
			} else if (isPrinterChanged(foundPrinter)) {
				// Remember the record the list was last drawn with
				lastPrinters.put(macAddress, foundPrinter);
				// Refresh the list directly
				refreshPrinterList();
			}

		} else {
			// Add a new printer list item
			foundCount++;

			// New printers are also stored in lastPrinters, giving isPrinterChanged its baseline.
			foundPrinters.put(macAddress, printer);
			printersByAddress.put(macAddress, printer);
			printersByName.put(DzString.normalize(printer.macAddress), printer);
			lastPrinters.put(macAddress, printer);

			showEmptyMessage();
			refreshPrinterList();
		}
	}

	private boolean hasPrinters() {
		// True when printers were found or when permission is not granted, so showEmptyMessage
		// shows the no-printer tip only while granted with nothing found.
		final boolean isPermitted = DzString.isEqual(currentPermissionKey, hasPermissionKey);
		return foundPrinters.size() > 0 || !isPermitted;
	}

	final void handlePermissionKey() {
		// currentPermissionKey is set by onPermissionStatus from the latest check outcome.
		switch (currentPermissionKey) {
			case functionLocationKey: {
				this.activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
				break;
			}

			case functionBluetoothKey: {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter != null) {
					bluetoothAdapter.enable();
				}
				break;
			}
			case permissionLocationKey:
			case permissionNearbyDeviceKey:
			case permissionBluetoothKey: {
				// When the user returns from the app settings, onResume runs the permission checks
				// again.
				DzPermission.showApplicationDetailSettings(this.activity, (requestCode, resultCode, data) -> onResume(activity));
				break;
			}
			case hasPermissionKey: {
				// Once granted the button toggles: beginScan(true) when scanState is 0 or 4, an
				// immediate stop while a scan is requested or running.
				if (!isBusy()) {
					beginScan(true);
				} else {
					stopScan(true);
				}
			}

		}

	}

	// Example: one SPP and one BLE entry give newFlags 1|2 = 3, two bits set, so the address type
	// column is shown; two SPP entries give 1 and hide it. Entries of other types set no bit.
	protected boolean updatePrinterFlags() {
		boolean flagChanged = false;
		byte newFlags = 0;
		for (PrinterEntry pe : printerEntries.values()) {
			final DzPrinterInfo pi = pe.info;

			switch (pi.mDeviceAddrType) {
				case Command.DEVICE_ADDRTYPE_BT_SPP:
					newFlags |= 1;
					break;
				case Command.DEVICE_ADDRTYPE_BT_BLE:
					newFlags |= 2;
					break;
				case Command.DEVICE_ADDRTYPE_BT_DUAL:
					newFlags |= 4;
					break;
				case Command.DEVICE_ADDRTYPE_WIFI:
					newFlags |= 64;
					break;
				default:
					continue;
			}
		}

		boolean oldFlag = PrinterFlags.showAddressType;
		PrinterFlags.showAddressType = (BitUtils.bitCount(newFlags) >= 2);
		flagChanged |= (oldFlag != PrinterFlags.showAddressType);

		oldFlag = PrinterFlags.showSignal;
		// showSignal turns on once any listed printer's name yields, through getRssi, a shown
		// level of 0 or more.
		PrinterFlags.showSignal = false;
		for (PrinterEntry pe : printerEntries.values()) {
			final DzPrinterInfo pi = pe.info;
			if (DiscoveriedPrinter.getShownRssiLevel(getRssi(pi.mDeviceName)) >= 0) {
				PrinterFlags.showSignal = true;
				break;
			}
		}
		flagChanged |= (oldFlag != PrinterFlags.showSignal);
		// True when either column changed, which makes addOrUpdatePrinter redraw the whole list.
		return flagChanged;
	}

	// Printers added by addOrUpdatePrinter's add branch since startDiscovery reset it; the stop
	// toast reports it.
	int foundCount = 0;

	@Override
	public void onOk(Activity activity, Object data) {
		super.onOk(activity, data);
		// Stops rebuilding the list on current-printer changes before the choice is applied below.
		DzPrinterManager.piCurrChanged.unregisterReceiver(this.secondaryStateListener);
		stopScan(true);
		if (data instanceof DzPrinterInfo) {
			final DzPrinterInfo di = ((DzPrinterInfo) data);
			di.setConnectTimeToNow();
			DzPrinterManager.setCurrPrinter(di, DzConnectCause.Manual);
		}
		this.activity.finish();
	}

	// Schedules a scan through beginScan(false), only from idle; scanState becomes 3 at once, so
	// repeated calls do nothing until the scan ends. A negative delay starts the scan right away.
	void scheduleScanStop(long delay) {
		if (!isIdle()) {
			return;
		}
		scanState = 3;
		searchTimer.cancel();
		// savedScanState 0 makes the timed finish return to idle.
		savedScanState = 0;
		if (delayedScanTask != null && this.listView != null) {
			this.listView.removeCallbacks(delayedScanTask);
		}
		delayedScanTask = null;
		if (delay >= 0) {
			delayedScanTask = new Runnable() {
				@Override
				public void run() {
					delayedScanTask = null;
					beginScan(false);
				}
			};
			if (this.listView != null) {
				this.listView.postDelayed(delayedScanTask, delay);
			}
		} else {
			beginScan(false);
		}
	}

	// Example: Connecting to Connected or to Disconnected, or Disconnected to Connected, starts a
	// scan 100 ms later if scanState is idle; other transitions do nothing.
	void onPrinterStateChanged(PrinterState lastState, PrinterState curState, DzPrinterInfo printer) {
		if (lastState == null || curState == null) {
			return;
		}
		switch (lastState) {
			case Connecting: {
				switch (curState) {
					case Disconnected:
					case Connected: {
						scheduleScanStop(100);
						break;
					}
				}
				break;
			}
			case Disconnected: {
				switch (curState) {
					case Connected: {
						scheduleScanStop(100);
					}
				}
				break;
			}
		}
	}

	void onConnectChanged(DzPrinterInfo printer) {
		refreshList();
	}

	@Override
	public void onDestroy(DzActivity activity) {
		// Undoes each registration made in onCreate, stops any scan and resets both scan states to
		// 0.
		this.activity.getContentResolver().unregisterContentObserver(this.locationObserver);
		DzPrinterManager.piOnDiscovery.unregisterReceiver(this.discoveryListener);
		this.activity.unregisterReceiver(bluetoothStateReceiver);
		DzPrinterManager.piCurrChanged.unregisterReceiver(this.stateListener);
		DzPrinterManager.piCurrChanged.unregisterReceiver(this.secondaryStateListener);
		searchTimer.cancel();
		stopScan(true);
		scanState = 0;
		savedScanState = 0;

		super.onDestroy(activity);
	}

	@Override
	public void onResume(DzActivity activity) {
		super.onResume(activity);
		// scanTimer is kept across resumes; scheduling it with 0 refreshes the list.
		if (this.scanTimer == null) {
			this.scanTimer = new DelayedTask(new Runnable() {
				@Override
				public void run() {
					refreshList();
				}
			});
		}
		this.scanTimer.schedule(0);
		if (this.permissionHelper == null) {
			this.permissionHelper = new PermissionHelper();
		}
		// A second refresh follows 30 ms later, then the permission checks, which may schedule a
		// scan; each resume also disconnects a connected printer.
		ViewHandlers.getMainHandler().postDelayed(() -> refreshList(), 30);
		requestPermissions();
		disconnectPrinter();
	}

	public void onPause(DzActivity activity) {
		// Trace: while scanning, stopScan(true) cancels discovery and leaves scanState 4;
		// isOtherState then resets both states to 0, so the next resume's scheduleScanStop finds
		// the state idle and can scan again.
		stopScan(true);
		if (isOtherState()) {
			searchTimer.cancel();
			savedScanState = 0;
			scanState = 0;
		}
		scanTimer.cancel();

	}

	public void onStart(DzActivity activity) {
	}

	public void onStop(DzActivity activity) {
		super.onStop();
	}

	public static void start(Context context, DzActivity.ResultCallback activityParam) {
		MyListViewActivity.start(context, new PrinterListActivity(activityParam));
	}

	public void onPermissionStatus(String keyId, String promptMsg) {
		// Any key other than hasPermissionKey cancels a running discovery with the same cancel
		// call finishScan uses.
		currentPermissionKey = keyId;
		if (!DzString.isEqual(keyId, hasPermissionKey)) {
			if (isDiscovering()) {
				// When the location permission or positioning function is unavailable, the scanning task is stopped.
				DzPrinter.getInstance().cancel(0x20000);
			}
		}
		// Default button text; each denied key replaces it with its own action text and shows
		// promptMsg as the tip.
		String btnText = DzConfig.getString(R.string.str_search_again);

		switch (keyId) {
			case permissionLocationKey: {
				btnText = ResourceUtils.getString(R.string.printer_btn_open_location_permission);
				activity.showTip(promptMsg);

				break;
			}
			case functionLocationKey: {
				btnText = ResourceUtils.getString(R.string.printer_btn_open_location_function);
				activity.showTip(promptMsg);

				break;
			}
			case permissionNearbyDeviceKey: {
				btnText = ResourceUtils.getString(R.string.printer_btn_open_bluetooth_scan_permission);
				activity.showTip(promptMsg);

				break;
			}
			case permissionBluetoothKey: {
				btnText = ResourceUtils.getString(R.string.printer_btn_open_bluetooth_permission);
				activity.showTip(promptMsg);

				break;
			}
			case functionBluetoothKey: {
				btnText = ResourceUtils.getString(R.string.printer_btn_open_bluetooth_function);
				activity.showTip(promptMsg);

				break;
			}
			case hasPermissionKey: {
				// Starts a timed scan after 100 ms when idle; since that sets scanState 3 at once,
				// the button then reads stop.
				scheduleScanStop(100);
				btnText = isBusy() ? ResourceUtils.getString(R.string.str_stop_discovery) : DzConfig.getString(R.string.str_search_again);
				showEmptyMessage();
				break;
			}
		}

		activity.setTitleOptionText(btnText);
	}

	public void requestPermissions() {
		permissionHelper.requestPermission(new PermissionErrorCallback() {
			@Override
			public void onDenied(String message, String action) {
				onPermissionStatus(action, message);
			}
		});
	}

	protected void refreshPrinterList() {
		// Only Connecting and Disconnected hide the connected group; any other state shows the
		// current printer.
		switch (DzPrinterManager.getCurrPrinterState()) {
			case Connecting:
			case Disconnected: {
				connectedPrinter = null;
				break;
			}

			default: {
				connectedPrinter = DzPrinterManager.getCurrPrinter();
				break;
			}
		}

		// printerEntries and searchedItems are rebuilt from scratch on every call.
		printerEntries.clear();
		searchedItems.clear();
		ItemsBuilder menuItemsBuilder = new ItemsBuilder();

		if (connectedPrinter != null) {
			String macAddress = DzString.normalize(connectedPrinter.mDeviceName);

			printerEntries.put(macAddress, new PrinterEntry(connectedPrinter, PrinterType.Connected));
			foundPrinters.remove(macAddress);
			printerEntries.remove(macAddress);
			printersByAddress.remove(macAddress);
			printersByName.remove(macAddress);
		}

		List<PrinterItem> searched = new ArrayList<PrinterItem>();

		// sortPrinters keeps only signal levels 3, 2 and 1, so printers at any other level get no
		// row.
		for (DiscoveriedPrinter sp : sortPrinters(new ArrayList<>(foundPrinters.values()))) {
			DzPrinterInfo printer = new DzPrinterInfo(sp);

			// Copies the connect time of a stored printer with the same address into the row.
			String scanedPrinterTime = findConnectTime(sp.macAddress);
			if (!DzString.isEmpty(scanedPrinterTime)) {
				printer.mConnectTime = scanedPrinterTime;
			}

			String macAddress = DzString.normalize(sp.shownName);
			PrinterItem item = new PrinterItem(printer) {
				@Override
				protected boolean startDetail() {
					return false;
				}
			};
			searched.add(item);
			printerEntries.put(macAddress, new PrinterEntry(printer, PrinterType.Searched));
			searchedItems.put(macAddress, item);
		}

		if (connectedPrinter != null) {
			menuItemsBuilder.beginGroup();
			// The connected row's disconnect action goes through disconnectPrinter, which acts
			// only in Connected or Connected2.
			menuItemsBuilder.add(new PrinterItem(connectedPrinter) {

				@Override
				protected void disconnectPrinter(DzPrinterInfo printerInfo) {
					PrinterListActivity.this.disconnectPrinter();
				}

			});
			menuItemsBuilder.endGroup();
		}
		if (searched.size() > 0) {
			for (PrinterItem item : searched) {
				menuItemsBuilder.add(item);
			}
		}

		setItems(menuItemsBuilder);
		updatePrinterFlags();
	}

	// Buckets by getRssiLevel and emits bucket 3, then 2, then 1, each sorted with
	// printerComparator; returns null for null input. Example: levels 1, 3, 2, 0 come out as 3, 2,
	// 1 and the level-0 printer is dropped.
	public List<DiscoveriedPrinter> sortPrinters(List<DiscoveriedPrinter> used) {
		List<DiscoveriedPrinter> orderedList = new ArrayList<DiscoveriedPrinter>();
		if (used == null) {
			return null;
		}
		Map<Integer, List<DiscoveriedPrinter>> printers = new HashMap<Integer, List<DiscoveriedPrinter>>();
		for (DiscoveriedPrinter printer : used) {
			Integer rssi = printer.getRssiLevel();
			if (printers.containsKey(rssi)) {
				printers.get(rssi).add(printer);
			} else {
				List<DiscoveriedPrinter> prSm = new ArrayList<DiscoveriedPrinter>();
				prSm.add(printer);
				printers.put(rssi, prSm);
			}
		}

		if (printers.containsKey(3)) {
			List<DiscoveriedPrinter> prlsit = printers.get(3);
			if (prlsit != null) {
				Collections.sort(prlsit, printerComparator);
				orderedList.addAll(prlsit);
			}
		}
		if (printers.containsKey(2)) {
			List<DiscoveriedPrinter> prlsit = printers.get(2);
			if (prlsit != null) {
				Collections.sort(prlsit, printerComparator);
				orderedList.addAll(prlsit);
			}
		}
		if (printers.containsKey(1)) {
			List<DiscoveriedPrinter> prlsit = printers.get(1);
			if (prlsit != null) {
				Collections.sort(prlsit, printerComparator);
				orderedList.addAll(prlsit);
			}
		}
		return orderedList;
	}

	private Comparator<DiscoveriedPrinter> printerComparator = new Comparator<DiscoveriedPrinter>() {
		@Override
		public int compare(DiscoveriedPrinter lhs, DiscoveriedPrinter rhs) {
			// Orders by shown level ascending, then by raw rssi descending; example: lhs -50 and
			// rhs -70 give -70 - (-50) = -20, so lhs comes first. Null printers, or a null rssi
			// when the levels match, compare equal.
			if (lhs != null && rhs != null) {
				if (DiscoveriedPrinter.getShownRssiLevel(lhs.rssi) != DiscoveriedPrinter.getShownRssiLevel(rhs.rssi)) {
					return DiscoveriedPrinter.getShownRssiLevel(lhs.rssi) - DiscoveriedPrinter.getShownRssiLevel(rhs.rssi);
				}
				if (lhs.rssi == null || rhs.rssi == null) {
					return 0;
				}
				// Stronger signal first
				return rhs.rssi - lhs.rssi;
			} else {
				return 0;
			}
		}
	};

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only request code 0 starts a scan; other results are ignored.
		switch (requestCode) {
			case 0:
				startScan();
				break;
		}
	}

	Integer getRssi(String macOrName) {
		// Takes a name or address and normalizes it, but looks it up in printersByAddress, keyed
		// by normalized shownName; returns null for unknown printers or ones without a signal
		// value.
		String macAddress = DzString.normalize(macOrName);
		DiscoveriedPrinter p = printersByAddress.get(macAddress);
		return (p == null) ? null : p.rssi;
	}

	private void showEmptyMessage() {
		if (hasPrinters()) {
			activity.showTip("");
		} else {
			String text = ResourceUtils.getString(R.string.message_no_printer_was_found);
			activity.showTip(text);
		}
	}

	private void updateEmptyView() {
		if (activity != null) {
			activity.setTitle(R.string.dzp_title_printer_list);
			activity.setTitleOptionText(DzConfig.getString(R.string.str_search_again));
			activity.showTip(ResourceUtils.getString(R.string.message_no_printer_was_found));
		}
	}

	public void startScan() {
		// startDiscovery sets scanState first, then discovery runs for the dual address type; with
		// autoStartScan false, searchTimer is armed with 1000 so timeoutTask ends the scan.
		if (isDiscovering()) {
			return;
		}

		startDiscovery(autoStartScan);
		DzPrinter.getInstance().startDeviceDiscovery(AddressType.DUAL);

		if (!autoStartScan) {
			savedScanState = 0;
			searchTimer.schedule(1000);
		}
		pendingConnect = true;
	}

	void finishScan(boolean immediate, boolean restoreState) {
		// Acts only while busy (1 to 3); immediate cancels a running discovery without a toast,
		// otherwise the stop toast shows foundCount when scanState is 2 or something was found.
		if (!isBusy()) {
			return;
		}
		this.activity.setTitleOptionText(ResourceUtils.getString(R.string.str_search_again));

		if (delayedScanTask != null && this.listView != null) {
			this.listView.removeCallbacks(delayedScanTask);
		}
		delayedScanTask = null;
		if (immediate) {
			if (isDiscovering()) {
				DzPrinter.getInstance().cancel(0x20000);
			}
		} else {
			if (scanState == 2 || foundCount > 0) {
				ToastUtils.show(DzString.format(R.string.dzp_toast_discovery_stoped, foundCount));
			}
		}
		// Example: a timed scan ending through timeoutTask restores savedScanState 0, idle;
		// stopScan passes false, giving 4, which also cancels searchTimer and stores 4 in
		// savedScanState.
		if (restoreState) {
			scanState = savedScanState;
		} else {
			scanState = 4;
		}
		if (scanState == 4) {
			searchTimer.cancel();
			savedScanState = 4;
		}

		pendingConnect = false;
		refreshList();
	}

	void refreshList() {
		refreshPrinterList();
	}

	final void disconnectPrinter() {
		PrinterState state = DzPrinterManager.getCurrPrinterState();
		// Only Connected and Connected2 lead to a disconnect; disconnect is called through the
		// DzPrinter class.
		if (state == PrinterState.Connected || state == PrinterState.Connected2) {
			((DzPrinter) DzPrinter.getInstance()).disconnect();
		}
	}

	/**
	 * Discovery events of the printer stack: found printers are added or updated, vanished ones
	 * removed, and an ended scan is finished.
	 */
	protected Handler discoveryListener = ViewHandlers.createHandler(msg -> {
		switch (msg.what) {
			case DzPrinterManager.WhatDeviceDiscoveryDiscoveried:
				if (msg.obj instanceof DiscoveriedPrinter) {
					addOrUpdatePrinter((DiscoveriedPrinter) msg.obj);
				}
				break;
			case DzPrinterManager.WhatDeviceDiscoveryDisappeared:
				if (msg.obj instanceof DiscoveriedPrinter) {
					removePrinter((DiscoveriedPrinter) msg.obj);
				}
				break;
			case DzPrinterManager.WhatDeviceDiscoverySuccess:
			case DzPrinterManager.WhatDeviceDiscoveryFailed:
				// Both success and failure end the scan with restore, which is how a scan begun
				// with beginScan(true) returns to savedScanState.
				finishScan(false, true);
				break;
			default:
				break;
		}
		return true;
	});

	private boolean isLocationEnabled() {
		// Location counts as on when either the GPS or the network provider is enabled.
		android.location.LocationManager lm = (android.location.LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Columns of the printer rows: the address type is shown when several types are listed, the
	 * signal when a listed printer reports one.
	 */
	public static class PrinterFlags {
		/**
		 * Static, so shared by every instance and kept after this screen closes;
		 * updatePrinterFlags rewrites both on each refresh.
		 */
		public static boolean showAddressType;
		public static boolean showSignal;
	}
}
