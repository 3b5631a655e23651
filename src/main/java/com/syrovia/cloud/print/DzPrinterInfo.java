/*
 * Keeps a history of connected printers and exposes each printer's reported state for display.
 * init loads the history file into two static lists that hold the same instances: one sorted
 * newest-connect-time first, one sorted by address for binary search. savePrinterInfo,
 * deletePrinterInfo and keepPrinterInfoCount change both lists together and then rewrite the file
 * through save. Instance getters turn raw device codes, flags and voltages into display strings,
 * option lists and battery percentages. init must run first, or save returns false and nothing is
 * written.
 */
package com.syrovia.cloud.print;

import android.content.Context;
import android.text.TextUtils;

import app.ids.StringIds;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzTime;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DzPrinterInfo implements Cloneable {

	@JSONField
	public String mDeviceName;

	@JSONField
	public String mDeviceAddress;

	@JSONField
	public int mDeviceType;

	/**
	 * Address type code; setDeviceName derives it from the device name, and init copies it into
	 * mConnectType when the stored connect type is 0.
	 */
	@JSONField
	public int mDeviceAddrType;

	@JSONField
	public int mConnectType;

	/**
	 * Formatted to the second by setConnectTimeToNow; the time comparator sorts on it, and
	 * isConnected needs it non-empty.
	 */
	@JSONField
	public String mConnectTime;

	@JSONField
	public int mPrinterStatus;

	@JSONField
	public double mPrinterHeadtemp;

	@JSONField
	public String mDevIntName;

	@JSONField
	public int mPrinterDPI;

	@JSONField
	public String mSoftwareVersion;

	@JSONField
	public String mHardwareVersion;

	/**
	 * Read as volts: powerPercentValue multiplies it by 100 and truncates before comparing with
	 * its threshold table.
	 */
	@JSONField
	public double mBatteryVoltage;

	@JSONField
	public int mBatteryCount;

	@JSONField
	public int mChargeStatus;

	@JSONField
	public String mSeriesName;

	@JSONField
	public int mMaxStack;

	@JSONField
	public int mHeapMinUnused;

	@JSONField
	public int mHeapUnused;

	@JSONField
	public String mStackHead;

	@JSONField
	public String mStackTail;

	@JSONField
	public String mHeapHead;

	@JSONField
	public String mHeapTail;

	@JSONField
	public int mAutoPowerOffMins;

	/**
	 * Delimited list of gap type numbers, matched as text by isGapTypeSupported.
	 */
	@JSONField
	public String mSupportedGapTypes;

	@JSONField
	public int mGapType;

	@JSONField
	public int mGapLength;

	@JSONField
	public int mNullLines;

	@JSONField
	public int mWorkLines;

	@JSONField
	public int mPrintLines;

	@JSONField
	public int mPaperWidth;

	@JSONField
	public int mPrintWidth;

	@JSONField
	public int mPrintDarknessLevel;

	@JSONField
	public int mPrintDarkness;

	public int mPrintSpeedLevel;

	@JSONField
	public int mPrintPages;

	@JSONField
	public int mPrintSpeed;

	@JSONField
	public String mMcuId;

	@JSONField
	public String mManuShipTime;

	@JSONField
	public int motorMode;

	@JSONField
	public boolean mAutoOutPage;

	@JSONField
	public boolean mIsConnectedAdapter;

	@JSONField
	public boolean mOpenHintVoice;

	/**
	 * When non-empty, parsed as the battery level count and used in place of the voltage-based
	 * level.
	 */
	@JSONField
	public String mBatteryVoltageCount;

	@JSONField
	public int[] mSupportedMotorModes;

	@JSONField
	public int mHardwareFlags;

	@JSONField
	public int mPeripheralFlags;

	@JSONField
	public int mPrinterLocateArea;

	@JSONField
	public int mSoftwareFlags;

	@JSONField
	public String manufacturer;

	/**
	 * Upper bound enforced by savePrinterInfo; the entry sorted last by time is dropped past it.
	 */
	public static final int SavedInfoMaxCount = 50;
    public static final String fnPrinterConnectHistory = "PrinterConnectHistory.bin";

	/**
	 * Set only by init; while empty, save writes nothing.
	 */
	static protected String cacheFile;
	/**
	 * Both lists hold the same instances; every change to one must be mirrored in the other or
	 * lookups and the saved file diverge.
	 */
	static protected final DzArrayList<DzPrinterInfo> sPrinterInfosByTime = new DzArrayList<DzPrinterInfo>();
	static protected final DzArrayList<DzPrinterInfo> sPrinterInfosByMac = new DzArrayList<DzPrinterInfo>();

	static final public Comparator<DzPrinterInfo> sComparatorByTime = new Comparator<DzPrinterInfo>() {
		@Override
		public int compare(DzPrinterInfo p1, DzPrinterInfo p2) {
			// Negated, so later connect-time strings sort first and index 0 is the most recent;
			// equal times fall back to address order.
			int ret = -StringUtils.compareNullableIgnoreCase(p1.mConnectTime, p2.mConnectTime);
			if (ret == 0)
				ret = StringUtils.compareNullableIgnoreCase(p1.mDeviceAddress, p2.mDeviceAddress);
			return ret;
		}
	};

	static final public Comparator<DzPrinterInfo> sComparatorByMac = new Comparator<DzPrinterInfo>() {
		@Override
		public int compare(DzPrinterInfo p1, DzPrinterInfo p2) {
			// Sole key of the by-address list, so binarySearch on it only needs mDeviceAddress set
			// on the probe.
			return StringUtils.compareNullableIgnoreCase(p1.mDeviceAddress, p2.mDeviceAddress);
		}
	};

	static final public Comparator<DzPrinterInfo> sComparatorByName = new Comparator<DzPrinterInfo>() {
		@Override
		public int compare(DzPrinterInfo p1, DzPrinterInfo p2) {
			int ret = StringUtils.compareNullableIgnoreCase(p1.mDeviceName, p2.mDeviceName);
			if (ret == 0)
				ret = StringUtils.compareNullableIgnoreCase(p1.mDeviceAddress, p2.mDeviceAddress);
			return ret;
		}
	};

	public DzPrinterInfo() {
	}

	public DzPrinterInfo(String deviceName, String macAddress, int connectType) {
		mDeviceName = StringUtils.nullToEmpty(deviceName);
		mDeviceAddress = StringUtils.nullToEmpty(macAddress);
		mConnectType = connectType;
		// Both types start equal; connect type is the value init falls back to when it is 0.
		mDeviceAddrType = connectType;
	}

	public DzPrinterInfo(IDzPrinter.PrinterAddress printerAddress) {
		this(printerAddress.shownName, printerAddress.macAddress, IDzPrinter.AddressType.getCode(printerAddress.addressType));
	}

	public static void init(Context context, String configDirectory) {
		sPrinterInfosByTime.clear();
		sPrinterInfosByMac.clear();

		cacheFile = FileUtils.appendSeparator(configDirectory) + fnPrinterConnectHistory;

		try {
			// Any read or parse failure is swallowed below, leaving both lists empty.
			List<DzPrinterInfo> printerInfos = JSON.parseArray(FileUtils.readFileText(cacheFile), DzPrinterInfo.class);
			if (printerInfos != null && !printerInfos.isEmpty()) {
				for (DzPrinterInfo printerInfo : printerInfos) {
					// Entries whose connect type came back as 0 take the address type instead.
					if (printerInfo.mConnectType == 0)
						printerInfo.mConnectType = printerInfo.mDeviceAddrType;
				}

				sPrinterInfosByTime.addAll(printerInfos);
				sPrinterInfosByTime.sort(sComparatorByTime);

				sPrinterInfosByMac.addAll(printerInfos);
				sPrinterInfosByMac.sort(sComparatorByMac);
			}
		} catch (Throwable e) {
		}
	}

	public static boolean save() {
		if (TextUtils.isEmpty(cacheFile))
			return false;
		try {
			// Serializes the time-ordered list, so the file keeps newest-first order.
			String lastPrinterInfos = JSON.toJSONString(sPrinterInfosByTime, false);
			return FileUtils.saveFileText(cacheFile, lastPrinterInfos);
		} catch (Throwable e) {
		}
		return false;
	}

	public static List<DzPrinterInfo> getAllPrinterInfos() {
		// Returns the live list, not a copy; changes through it skip the by-address list and the
		// file.
		return sPrinterInfosByTime;
	}

	public static DzPrinterInfo getLastPrinterInfo() {
		if (sPrinterInfosByTime.isEmpty())
			return null;
		return sPrinterInfosByTime.get(0);
	}

	public static DzPrinterInfo getPrinterInfo(String macAddress) {
		if (TextUtils.isEmpty(macAddress))
			return null;

		// Throwaway probe carrying only the address, used as the binary search key.
		DzPrinterInfo printerInfo = new DzPrinterInfo();
		printerInfo.mDeviceAddress = macAddress;
		int idx = sPrinterInfosByMac.binarySearch(printerInfo, sComparatorByMac);
		return idx < 0 ? null : sPrinterInfosByMac.get(idx);
	}

	public static void deleteAllPrinterInfos() {
		if (sPrinterInfosByTime.size() > 0) {
			sPrinterInfosByTime.clear();
			sPrinterInfosByMac.clear();

			save();
		}
	}

	public static boolean deletePrinterInfo(String macAddress) {
		if (TextUtils.isEmpty(macAddress))
			return false;
		DzPrinterInfo printerInfo = new DzPrinterInfo();
		printerInfo.mDeviceAddress = macAddress;
		int idx = sPrinterInfosByMac.binarySearch(printerInfo, sComparatorByMac);
		if (idx < 0)
			return false;
		// The found instance is removed from the time list by object and from the address list by
		// index.
		sPrinterInfosByTime.remove(sPrinterInfosByMac.get(idx));
		sPrinterInfosByMac.remove(idx);

		save();
		return true;
	}

	public static void keepPrinterInfoCount(int keepPrinterInfoCount) {
		if (keepPrinterInfoCount <= 0) {
			deleteAllPrinterInfos();
			return;
		}

		if (keepPrinterInfoCount >= sPrinterInfosByTime.size())
			return;

		// Keeps the first keepPrinterInfoCount entries, which the time sort makes the most recent;
		// the address list is rebuilt from them and re-sorted. Example: 10 entries, count 3 leaves
		// the 3 newest; count 0 or less clears all, and a count of at least the size changes
		// nothing and skips saving.
		sPrinterInfosByTime.setSize(keepPrinterInfoCount);

		sPrinterInfosByMac.clear();
		sPrinterInfosByMac.addAll(sPrinterInfosByTime);
		sPrinterInfosByMac.sort(sComparatorByMac);

		save();
	}

	@Override
	public String toString() {
		return String.format(
				"DzPrinterInfo [mDeviceName=%s, mDeviceAddress=%s, mConnectType=%d, mDeviceAddrType=%d, isConnected=%s]",
				mDeviceName, mDeviceAddress, mConnectType, mDeviceAddrType, isConnected());
	}

	@Override
	@JSONField(serialize = false)
	public DzPrinterInfo clone() {
		try {
			// Object.clone is shallow, so the copy shares mSupportedMotorModes and every other
			// reference field.
			return (DzPrinterInfo) super.clone();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	@JSONField(serialize = false)
	public DzPrinterInfo clone(String macAddress) {
		try {
			DzPrinterInfo printerInfo = (DzPrinterInfo) super.clone();
			printerInfo.mDeviceAddress = macAddress;
			return printerInfo;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	@JSONField(serialize = false)
	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
		// Name and address type are kept in step: the address type is recomputed from the new
		// name.
		mDeviceAddrType = IDzPrinter.AddressType.getCode(BluetoothUtils.getAddressTypeByName(mDeviceName));
	}

	public boolean savePrinterInfo() {
		// Only entries with a connect time and a non-zero device type are kept.
		if (!isConnected())
			return false;

		int idx = sPrinterInfosByMac.binarySearch(this, sComparatorByMac);
		// An existing entry with the same address is replaced, so each address appears once.
		if (idx >= 0) {
			sPrinterInfosByTime.remove(sPrinterInfosByMac.get(idx));
			sPrinterInfosByMac.remove(idx);
		}

		// This instance itself is stored, so both lists stay correctly sorted only while its
		// address and connect time are left unchanged afterwards.
		sPrinterInfosByTime.addSorted(this, sComparatorByTime);
		sPrinterInfosByMac.addSorted(this, sComparatorByMac);

		// Example: with 50 entries and a new address the list reaches 51, and the entry sorted
		// last by time is removed from both lists.
		if (sPrinterInfosByTime.size() > SavedInfoMaxCount) {
			DzPrinterInfo printerInfo = sPrinterInfosByTime.get(sPrinterInfosByTime.size() - 1);
			sPrinterInfosByTime.remove(sPrinterInfosByTime.size() - 1);
			sPrinterInfosByMac.remove(printerInfo);
		}

		return save();
	}

	public void setConnectTimeToNow() {
		mConnectTime = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Second);
	}

	@JSONField(serialize = false)
	public boolean isConnected() {
		return !TextUtils.isEmpty(mConnectTime) && mDeviceType != 0;
	}

	@JSONField(serialize = false)
	public IDzPrinter.PrinterAddress getPrinterAddress() {
		return new IDzPrinter.PrinterAddress(mDeviceName, mDeviceAddress, getAddressType());
	}

	@JSONField(serialize = false)
	public IDzPrinter.AddressType getAddressType() {
		return IDzPrinter.AddressType.fromCode(mDeviceAddrType);
	}

	@JSONField(serialize = false)
	public String getShownName() {
		return TextUtils.isEmpty(mDeviceName) ? StringUtils.nullToEmpty(mDeviceAddress) : mDeviceName;
	}

	public String getShownDeviceName(){
		try {
			// A preference keyed by the device name overrides it when non-empty; any failure falls
			// back to the raw name.
			String prefName = (String) DzApplication.prefs.get(mDeviceName, "");
			if (StringUtils.isEmpty(prefName)) {
				prefName = mDeviceName;
			}
			return prefName;
		}catch (Throwable e){
			e.printStackTrace();
			return mDeviceName;
		}
	}

	public String getShownDeviceType() {
		// Codes 1 and 2 map to configured strings, 3, 5 and 6 to fixed literals, and any other
		// code, 0 and 4 included, to an empty string.
		switch (mDeviceType) {
		case 1:
			return DzConfig.getString(StringIds.DzDataController_printer_type_thermal_transfer);
		case 2:
			return DzConfig.getString(StringIds.DzDataController_printer_type_thermal_sensitive);
		case 3:
			return "热转印标签一体机";
		case 5:
			return "热转印线号机";
		case 6:
			return "热转印标牌机";
		default:
			return "";
		}
	}

	@JSONField(serialize = false)
	public String getShownConnectTime() {
		return getShownConnectTime(DzTime.TimeFormat.Minute);
	}

    public String getShownConnectTime(DzTime.TimeFormat timeFormat) {
		try {
			// mConnectTime must parse in second format; a null or unparseable value gives an empty
			// string through the catch.
			return DzTime.formatTime(DzTime.parseSecond(mConnectTime), timeFormat);
		} catch( Throwable e ) {
			return "";
		}
	}

	@JSONField(serialize = false)
	public String getDevIntName() {
		// Stored encoded and decoded on every read; getSeriesName does the same.
		return StringUtils.decodeAlphabet(mDevIntName);
	}

	@JSONField(serialize = false)
	public String getSeriesName() {
		return StringUtils.decodeAlphabet(mSeriesName);
	}

	public boolean isCharging() {
		return mChargeStatus == 1;
	}

	public String getChargeStatus() {
		if (isCharging())
			return DzConfig.getString(StringIds.DzDataController_message_printer_status_charging);
		return DzConfig.getString(StringIds.DzDataController_message_printer_status_unCharge);
	}

	@JSONField(serialize = false)
	public boolean isGapTypeSupported(int gaptype) {
		String[] types = StringUtils.splitByDelimiters(mSupportedGapTypes);
		if (null == types || types.length <= 0)
			return false;

		// Matching is exact text: if the split yields "1" and "2", gap type 2 matches but 12 does
		// not.
		final String t = "" + gaptype;
		for (String type : types) {
			if (type.equals(t))
				return true;
		}

		return false;
	}

	public int getPowerPercentCount() {
		if (!StringUtils.isEmpty(mBatteryVoltageCount)) {
			// An unparseable count gives 0. Otherwise the percentage is divided by 25 and rounded:
			// 60% gives 2.4, so 2, and 63% gives 2.52, so 3, for a range of 0 to 4.
			return IntValue.parseIntOrDefault(mBatteryVoltageCount, 0);
		} else {
			return (int) Math.round( powerPercentValue(mBatteryCount, mBatteryVoltage) / 25.0 );
		}
	}

	public int getPowerPercentValue() {
		return powerPercentValue(mBatteryCount, mBatteryVoltage);
	}

	private int powerPercentValue(int batteryCount, double voltage) {
		// The table is picked from mBatteryCount; its six thresholds bound five bands of 20
		// percent each.
		int[] PERCENT_ARRAY = powerPercentArray();

		int result = 0;
		// Example with the default table and 7.45 V: v is 745, which lies between 730 and 760 in
		// the fourth band starting at 40, giving 40 + 20 * 15 / 30 = 50.
		final int v = (int) (voltage * 100);

		// At or below the first threshold the result stays 0; at or above the last it is 100.
		if (v > PERCENT_ARRAY[0]) {
			if (v >= PERCENT_ARRAY[PERCENT_ARRAY.length - 1]) {
				result = 100;
			} else {
				int from = 0, to = 20;
				for (int i = 1; i < PERCENT_ARRAY.length; i++) {
					int pre = PERCENT_ARRAY[i - 1];
					int cur = PERCENT_ARRAY[i];
					if (v <= cur) {
						result = from + ((to - from) * (v - pre)) / (cur - pre);
						break;
					}
					from += 20;
					to += 20;
				}
			}
		}

		return Math.max(Math.min(result, 100), 0);
	}

	private int[] powerPercentArray() {
		// One threshold row for a battery count of 1, one for 3, and one for any other value.
		if (mBatteryCount == 1) {
			return new int[] { 341, 355, 365, 380, 395, 410 };
		} else if (mBatteryCount == 3) {
			return new int[] { 1022, 1065, 1095, 1140, 1185, 1230 };
		} else {
			return new int[] { 682, 710, 730, 760, 790, 820 };
		}
	}

	public List<Integer> getSupportSpeedList() {
		int[] array;
		// Level 1 offers two speeds, level 3 four, and any other level all six from 0 to 5.
		if (mPrintSpeedLevel == 1)
			array = new int[] { 0, 3 };
		else if (mPrintSpeedLevel == 3)
			array = new int[] { 0, 1, 3, 5 };
		else
			array = new int[] { 0, 1, 2, 3, 4, 5 };
		List<Integer> list = new ArrayList<Integer>();

		for (int i : array) {
			list.add(i);
		}
		return list;
	}

	public List<Integer> getSupportDarknessList() {
		int[] array;
		// Level 3 offers four darkness values, level 5 six, and any other level all sixteen from 0
		// to 15.
		if (mPrintDarknessLevel == 3) {
			array = new int[] { 0, 4, 6, 10 };
		} else if (mPrintDarknessLevel == 5) {
			array = new int[] { 0, 1, 4, 6, 10, 15 };
		} else {
			array = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		}
		List<Integer> list = new ArrayList<Integer>();

		for (int i : array) {
			list.add(i);
		}
		return list;
	}

	public boolean shownAutoOutPage(){
		// Bit 28 of the software flags set hides the auto page-out option.
		if ((mSoftwareFlags & (1<<28)) == (1<<28))
			return false;
		else
			return true;
	}

	public boolean shownOpenHintVoice(){
		// Bit 14 of the hardware flags set shows the hint voice option.
		if ((mHardwareFlags&(1<<14)) == (1<<14))
			return true;
		else
			return false;
	}

	public String getPrinterStatus(){
		String printerstatus;
		// Code 0 is normal, listed codes map to configured messages, and any other code gives an
		// empty string.
		switch (mPrinterStatus){
			case 0:
				printerstatus = DzConfig.getString(StringIds.str_normal);
				break;
			case 30:
				printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_voltoolow);
				break;
			case 31:
				printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_voltoohigh);
				break;
			case 32:
				printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_tphnotfound);
				break;
			case 33:
				printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_tphtoohot);
				break;
			case 34:
				printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_cover_opened);
				break;
			case 35:
				printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_no_paper);
				break;
			case 36:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_ribbon_can_opened);
                break;
			case 37:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_no_ribbon);
                break;
			case 38:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_unmatched_ribbon);
                break;
			case 39:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_tphtoocold);
                break;
			case 40:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_usedup_ribbon);
                break;
			case 41:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_usedup_ribbon2);
                break;
			case 42:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_no_label);
                break;
			case 43:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_unmatched_label);
                break;
			case 44:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_usedup_label);
                break;
			case 45:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_no_ribbon2);
                break;
			case 46:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_unmatched_ribbon2);
                break;
			case 50:
                printerstatus = DzConfig.getString(StringIds.DzDataController_message_print_failed_label_can_opend);
                break;
			default:
				printerstatus = "";
				break;
		}
		// For device type 3 only, one character of the status text is swapped for another.
		if(mDeviceType == 3){
			if(StringUtils.contains(printerstatus, "碳")){
				printerstatus = printerstatus.replace("碳", "色");
			}

		}
		return printerstatus;
	}

	public boolean isNormalStatus(){
		if ( mPrinterStatus == 0 )
			return true;
		else
			return false;
	}

	public String getPrinterLocateArea(){
		if(mPrinterLocateArea == 0){
			return "";
		}else {
			// Treated as a character code, so 65 shows as "A"; 0 gives an empty string.
			return String.valueOf((char) mPrinterLocateArea);
		}
	}
}
