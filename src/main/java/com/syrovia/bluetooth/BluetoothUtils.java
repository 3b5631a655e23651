/*
 * Recognizes label printers from their Bluetooth device names and wraps common BluetoothAdapter
 * and BluetoothDevice calls so that failures become null, false or empty results. A name passes
 * first through the static NameFilter built from configuration, then parsePrinterName reads the id
 * after the last '-'. That id yields a check digit, a connection type, a trade prefix and a DPI,
 * which are written into PrinterOptions. The trade-name and legacy-name tables are static maps
 * loaded lazily from string resources on first use and kept for the process lifetime. Device
 * listing combines bonded devices, this name parsing and a caller-supplied NameFilter.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.text.TextUtils;

import com.syrovia.scanurl.PrinterURL;
import app.resources.StringResourceIds;

import com.syrovia.common.BitUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ResourceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class BluetoothUtils {
    public static final DzLogger log = DzLogger.getLogger("DzPrinter.BluetoothUtils");

    /**
     * Connection kind derived from a printer name; None means the name was not recognized, and
     * every "is printer" check compares against it.
     */
    public enum PrinterType {
        // Not a valid printer.
        None,

        // 旧式SPP打印机
        LSPP, // LSPP printer
        // SPP打印机
        SPP,

        // BLE打印机
        BLE,

        // 双模打印机(蓝牙4.0+SPP)
        Dual // PrinterType.BLE + PrinterType.SPP
    }

    /**
     * Mutable result holder that parsePrinterName fills in when the caller passes an instance;
     * fields keep their defaults when parsing fails partway.
     */
    public static class PrinterOptions implements Cloneable {
        /**
         * A rank of 0 disables the entry, as isEnabled shows; any other value counts as enabled.
         */
        public short rank = 9999;
        /**
         * Copied into PrinterCapability.Command by getPrinterType(String, PrinterCapability);
         * parsePrinterName itself never changes it.
         */
        public short subtype = 0;
        // The name of this printer.
        public String name = "";
        // The trade prefix parsed from the printer id.
        public String modelPrefix = "";

        // The type of this printer.
        public PrinterType printerType = PrinterType.None;

        /**
         * Default pairing PIN; parsePrinterName never overwrites it, so callers see "0000" unless
         * they set it themselves.
         */
        public String pairingPin = "0000";

        // Extended flags; bit 0x1000 is derived from the printer id.
        public int flags = 0;

        // dots per inch
        public int dpi = DzConfig.getIntOr(StringResourceIds.DzCommon_printer_default_dpi, 203);

        // width in dots
        public int width = DzConfig.getIntOr(StringResourceIds.DzCommon_printer_default_width, 384);

        // Offset parsed from the '@' suffix of the printer name.
        public int offset = 0;

        /**
         * Shallow copy via Object.clone; every field is a primitive, a String or an enum, so the
         * copy shares no mutable state with the original.
         */
        @Override
        public PrinterOptions clone() {
            try {
                return (PrinterOptions) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        public boolean isEnabled() {
            return rank != 0;
        }
    }

    /**
     * The well-known Serial Port Profile service UUID, used when opening classic RFCOMM
     * connections.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Global name filter built once at class load with match level 2, so both -D and -O ids are
     * accepted. BluetoothPrinter.pendingName is read at that moment, and later changes to it do
     * not affect this instance.
     */
    static final NameFilter printerNameFilter = new NameFilter(DzConfig.getString(StringResourceIds.DzPrinter_support_printer_names), 2);

    /**
     * Lazily built set of uppercased legacy names, keyed to Boolean.TRUE; null until
     * isLegacyPrinter first runs.
     */
    static HashMap legacyPrinterNames = null;

    /**
     * Trade-tag rules from parseNameList, loaded on the first isTradeNameAllowed call; the paired
     * flag records whether any allow rule exists.
     */
    static HashMap tradeNames = null;
    static boolean tradeNamesDefault = false;

    /**
     * Same shape as tradeNames, but lists tags that are allowed regardless of the main trade list.
     */
    static HashMap unrestrictedTradeNames = null;
    static boolean unrestrictedTradeNamesDefault = false;

    /**
     * 判断打印机名称是否在老版本打印机名称列表中
     */
    static boolean isLegacyPrinter(String printerName) {
        // Builds the map on first call from one resource line per name, trimming blank lines and
        // uppercasing keys. The lookup uppercases the full name too, so matching ignores case.
        if (legacyPrinterNames == null) {
            synchronized (BluetoothUtils.class) {
                HashMap names = new HashMap();
                String[] ss = StringUtils.splitLines(ResourceUtils.getString(StringResourceIds.DzPrinter_legacy_printer_names));
                if (ss != null) {
                    for (String s : ss) {
                        s = StringUtils.nullToEmpty(s).trim();
                        if (!TextUtils.isEmpty(s)) {
                            names.put(StringUtils.toUpperCase(s), Boolean.TRUE);
                        }
                    }
                }
                legacyPrinterNames = names;
            }
        }
        return legacyPrinterNames.containsKey(StringUtils.toUpperCase(printerName));
    }

    /**
     * Include/exclude matcher over printer names, configured by a ';'-separated rule string; used
     * both for the global filter and for per-call filtering in listMatchingPrinters.
     */
    static class NameFilter {

        /**
         * Uses match level 2, the widest level, so names with -D and -O ids pass without
         * consulting any rule.
         */
        NameFilter(String filters) {
            this(filters, 2);
        }

        NameFilter(String filters, int i_matchLevel) {
            matchLevel = i_matchLevel;
            // A non-empty pendingName replaces the supplied rules entirely, limiting matching to
            // that one rule string.
            if (!StringUtils.isEmpty(BluetoothPrinter.pendingName)) {
                filters = BluetoothPrinter.pendingName;
            }
            // Each rule may start with '+' (include, the default) or '-' (exclude); a rule that is
            // empty after removing the sign is skipped. For example "Q1;-Q1-TEST" includes Q1 and
            // excludes Q1-TEST.
            String[] ss = StringUtils.splitByChar(filters, ';');
            if (ss != null && ss.length > 0) {
                for (String s : ss) {
                    s = StringUtils.nullToEmpty(s).trim();
                    if (TextUtils.isEmpty(s)) continue;

                    char c = s.charAt(0);
                    boolean in = true;
                    if (c == '+') {
                        s = s.substring(1).trim();
                        if (s.isEmpty()) continue;
                    } else if (c == '-') {
                        s = s.substring(1).trim();
                        if (s.isEmpty()) continue;
                        in = false;
                    }
                    // A rule containing any regex metacharacter is compiled as a full-match
                    // Pattern, otherwise it is kept as a literal name. A rule that fails to
                    // compile is dropped after printing the stack trace.
                    if (StringUtils.indexOfAny(s, "()[]{},^$\\/*?") >= 0) { // "*", "?",  "{2,5}", "[A-Z]", "[A-C]", "[g-z]", "[012]", "[2,3,4]", "[^0-9]", "^\\d+"
                        try {
                            if (in) {
                                includePatterns.add(Pattern.compile(s));
                            } else {
                                excludePatterns.add(Pattern.compile(s));
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        if (in) {
                            includeNames.add(s);
                        } else {
                            excludeNames.add(s);
                        }
                    }
                }
            }
        }

        // 匹配级别(值越大匹配条件越宽泛，如以-D/-O结尾的特殊打印机，级别较小的匹配器通常无法识别)
        protected final int matchLevel;
        /**
         * Literal and Pattern rules are kept in separate lists because matches2 compares literals
         * with equalsLoose and patterns with matcher().matches().
         */
        protected final List includeNames = new ArrayList();
        protected final List excludeNames = new ArrayList();
        protected final List includePatterns = new ArrayList();
        protected final List excludePatterns = new ArrayList();

        /**
         * Both patterns match a full id after "-D" or "-O". The id is 4–5 digits, then 2–5 digits
         * or capitals, then 2 digits, the same body as the unprefixed id regex in
         * parsePrinterName.
         */
        static final Pattern dualSuffixPattern = Pattern.compile(".*-D[0-9]{4,5}[0-9A-Z]{2,5}[0-9]{2}$");
        static final Pattern otherSuffixPattern = Pattern.compile(".*-O[0-9]{4,5}[0-9A-Z]{2,5}[0-9]{2}$");

        /**
         * Decision order: strong suffix patterns, then exclusions, then inclusions. Each rule is
         * tried against both the name with its last '-' part removed and the full name. A name
         * that hits no rule passes only when no include rules exist, and empty or null names
         * always fail.
         */
        boolean matches2(String name) {
            if (TextUtils.isEmpty(name)) return false;

            // Level 1 and above accept names ending in a -D id; only level 2 also accepts -O ids.
            // These checks run before exclusions, so an exclude rule cannot reject such a name.
            if (matchLevel >= 1 && name.indexOf("-D") > 0 && dualSuffixPattern.matcher(name).matches()) {
                return true; // strong filters.
            }
            if (matchLevel >= 2 && name.indexOf("-O") > 0 && otherSuffixPattern.matcher(name).matches()) {
                return true; // strong filters.
            }
            // For "Q1-12305678" the base name is "Q1", so a rule written as the model name matches
            // any unit of that model.
            String baseName = stripSuffix(name);
            // weak filters.
            for (Object o : excludeNames) {
                if (StringUtils.equalsLoose((String) o, baseName)) return false;
                if (StringUtils.equalsLoose((String) o, name)) return false;
            }
            for (Object o : excludePatterns) {
                if (((Pattern) o).matcher(baseName).matches()) return false;
                if (((Pattern) o).matcher(name).matches()) return false;
            }
            for (Object o : includeNames) {
                if (StringUtils.equalsLoose((String) o, baseName)) return true;
                if (StringUtils.equalsLoose((String) o, name)) return true;
            }
            for (Object includePattern : includePatterns) {
                if (((Pattern) includePattern).matcher(baseName).matches()) return true;
                if (((Pattern) includePattern).matcher(name).matches()) return true;
            }
            // With only exclude rules, or no rules at all, every non-excluded name is accepted.
            return includeNames.isEmpty() && includePatterns.isEmpty();
        }
    }

    /**
     * Requires both that the name parses as a printer under the global filter and trade rules and
     * that it passes the given filter at level 2.
     */
    public static boolean matchesPrinterFilter(String deviceName, String printerFilter) {
        return getPrinterType(deviceName) != PrinterType.None && new NameFilter(printerFilter).matches2(deviceName);
    }

    /**
     * Tags "D" and "O" are always allowed when the trade list is non-empty.
     */
    static boolean isBuiltinTradeTag(String t) {
        return "D".equals(t) || "O".equals(t);
    }

    /**
     * Decides whether an id's letter prefix is permitted. A pending name allows everything, and an
     * empty rule list allows everything. Otherwise an empty tag is rejected, so unprefixed ids
     * fail once any trade rule exists. Built-in and unrestricted tags pass, listed tags use their
     * stored flag, and unlisted tags pass only when the list contains no allow rule.
     */
    static boolean isTradeNameAllowed(String t) {
        if (!StringUtils.isEmpty(BluetoothPrinter.pendingName)) {
            return true;
        }
        // Loaded once; the resource is not reread, so a later resource change has no effect in
        // this process.
        if (tradeNames == null) {
            String s = ResourceUtils.getString(StringResourceIds.DzPrinter_support_trade_names);
            NameListResult result = parseNameList(s);
            tradeNames = result.entries;
            tradeNamesDefault = result.hasRules;
        }
        if (tradeNames.isEmpty()) {
            return true;
        } else if (TextUtils.isEmpty(t)) {
            return false;
        } else if (isBuiltinTradeTag(t)) {
            return true;
        } else if (isUnrestrictedTradeName(t)) {
            return true;
        } else if (tradeNames.containsKey(t)) {
            return (Boolean) tradeNames.get(t);
        } else {
            // Example: with the list "-XY" only, hasRules is false, so "AB" is allowed and "XY"
            // denied. With the list "AB", "CD" is denied.
            return !tradeNamesDefault;
        }
    }

    /**
     * Unlike isTradeNameAllowed, an empty list here means no tag is unrestricted.
     */
    static boolean isUnrestrictedTradeName(String t) {
        if (unrestrictedTradeNames == null) {
            String s = ResourceUtils.getString(StringResourceIds.DzPrinter_unrestricted_trade_names);
            NameListResult result = parseNameList(s);
            unrestrictedTradeNames = result.entries;
            unrestrictedTradeNamesDefault = result.hasRules;
        }
        if (unrestrictedTradeNames.isEmpty()) {
            return false;
        } else if (TextUtils.isEmpty(t)) {
            return false;
        } else if (unrestrictedTradeNames.containsKey(t)) {
            return (Boolean) unrestrictedTradeNames.get(t);
        } else {
            return !unrestrictedTradeNamesDefault;
        }
    }

    /**
     * Pairs the parsed rule map with whether any allow rule was seen, which callers use as the
     * default for unlisted keys.
     */
    static class NameListResult {
        HashMap entries;
        boolean hasRules;

        NameListResult(HashMap entries, boolean hasRules) {
            this.entries = entries;
            this.hasRules = hasRules;
        }
    }

    // Entries prefixed with '-' are denied; other entries are allowed and mark the list as restrictive.
    static NameListResult parseNameList(String s) {
        // Lines are trimmed and uppercased before parsing, so "+ab" and "AB" both become key AB
        // mapped to TRUE.
        HashMap names = new HashMap();
        boolean hasRules = false;
        String[] ss = StringUtils.splitLines(s);
        if (ss != null) {
            for (String t : ss) {
                t = StringUtils.toUpperCase(StringUtils.nullToEmpty(t).trim());
                if (TextUtils.isEmpty(t)) continue;

                char c = t.charAt(0);
                if (c == '+') {
                    t = t.substring(1).trim();
                    if (TextUtils.isEmpty(t)) continue;
                    names.put(t, Boolean.TRUE);
                    hasRules = true;
                } else if (c == '-') {
                    t = t.substring(1).trim();
                    if (!TextUtils.isEmpty(t)) {
                        names.put(t, Boolean.FALSE);
                    }
                } else {
                    names.put(t, Boolean.TRUE);
                    hasRules = true;
                }
            }
        }
        return new NameListResult(names, hasRules);
    }

    /**
     * Calls the hidden removeBond method through reflection. Any failure, including a missing
     * method, prints the trace and returns false.
     */
    public static boolean unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond");
            return (Boolean) m.invoke(device);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Discovery is cancelled only while it is running; errors such as a missing permission are
     * printed and ignored.
     */
    public static void cancelDiscovery() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A device counts as a printer only when its name parses to a type other than None.
     */
    public static boolean isPrinterDevice(BluetoothDevice device) {
        return getDevicePrinterType(device) != PrinterType.None;
    }

    public static boolean isPrinterName(String deviceName) {
        return getPrinterType(deviceName) != PrinterType.None;
    }

    /**
     * Closes the input stream, the output stream and then the socket, each in its own try. A
     * failure in one step never skips the next, and all errors are ignored.
     */
    public static void closeSocket(BluetoothSocket s) {
        if (s != null) {
            try {
                s.getInputStream().close();
            } catch (Throwable t) {
            }
            try {
                s.getOutputStream().close();
            } catch (Throwable t) {
            }
            try {
                s.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Maps the platform device type to an address type; unknown types, including
     * DEVICE_TYPE_UNKNOWN, fall back to SPP.
     */
    public static IDzPrinter.AddressType getAddressType(BluetoothDevice device) {
        if (device == null) return null;
        switch (device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return IDzPrinter.AddressType.SPP;

            case BluetoothDevice.DEVICE_TYPE_LE:
                return IDzPrinter.AddressType.BLE;

            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return IDzPrinter.AddressType.DUAL;

            // A device the stack has not classified is treated as classic SPP.
            default:
                return IDzPrinter.AddressType.SPP;
        }
    }

    /**
     * Derives the address type from the name alone: LSPP and SPP both map to SPP, and an
     * unrecognized name yields null.
     */
    public static IDzPrinter.AddressType getAddressTypeByName(String deviceName) {
        switch (getPrinterType(deviceName)) {
            case SPP:
            case LSPP:
                return IDzPrinter.AddressType.SPP;
            case BLE:
                return IDzPrinter.AddressType.BLE;
            case Dual:
                return IDzPrinter.AddressType.DUAL;
            default:
                return null;
        }
    }

    /**
     * Keeps bonded devices whose names parse as printers and that pass a filter built with the
     * given rules and level. The results are sorted by shown name, ignoring case, and an empty
     * list is returned when nothing is bonded.
     */
    public static List listMatchingPrinters(String filters, int matchLevel) {
        DzArrayList list = new DzArrayList();
        Set<BluetoothDevice> devices = getPrinterDevices();
        if (devices != null && !devices.isEmpty()) {
            NameFilter nameFilter = new NameFilter(filters, matchLevel);
            for (BluetoothDevice device : devices) {
                String deviceName = device.getName();
                if (nameFilter.matches2(deviceName)) {
                    list.add(new IDzPrinter.PrinterAddress(deviceName, BluetoothUtils.getDeviceAddress(device), BluetoothUtils.getAddressTypeByName(deviceName)));
                }
            }
            // Sorting only happens when at least one bonded printer exists; an empty result needs
            // no ordering.
            list.sort(new Comparator<IDzPrinter.PrinterAddress>() {
                public int compare(IDzPrinter.PrinterAddress o1, IDzPrinter.PrinterAddress o2) {
                    return StringUtils.compareNullableIgnoreCase(o1.shownName, o2.shownName);
                }
            });
        }
        return list;
    }

    /**
     * Compares MAC addresses ignoring case. A null adapter or address raises an exception that is
     * caught, so the result is null.
     */
    public static BluetoothDevice findBondedDevice(BluetoothAdapter adapter, String address) {
        try {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device != null && address.equalsIgnoreCase(device.getAddress())) {
                        return device;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static BluetoothDevice findBondedDeviceByAddress(String address) {
        return findBondedDevice(BluetoothAdapter.getDefaultAdapter(), address);
    }

    /**
     * Returns an empty set instead of null when there is no adapter or the call throws, so callers
     * can iterate without a null check.
     */
    public static Set getBondedDevices() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                return adapter.getBondedDevices();
            }
        } catch (Throwable t) {
            log.errorFormat("", "BluetoothUtils.getBondedDevices() failed for %s", t.toString());
        }
        return new HashSet();
    }

    /**
     * Filters bonded devices through isPrinterDevice, which applies the global name filter and the
     * trade-name rules.
     */
    public static Set getPrinterDevices() {
        Set pairedDevices = getBondedDevices();
        Set devices = new HashSet();
        if (pairedDevices != null) {
            for (Object pairedDevice : pairedDevices) {
                BluetoothDevice device = (BluetoothDevice) pairedDevice;
                if (isPrinterDevice(device)) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * Uppercases the MAC so addresses compare consistently with the case-insensitive lookups
     * elsewhere.
     */
    public static String getDeviceAddress(BluetoothDevice device) {
        if (device == null) return null;
        try {
            return StringUtils.toUpperCase(device.getAddress());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Reports BOND_NONE when the device cannot be resolved or any call throws, so callers cannot
     * tell "unknown" from "not bonded".
     */
    public static int getBondState(BluetoothAdapter adapter, String address) {
        try {
            BluetoothDevice device = getRemoteDevice(adapter, address);
            return device == null ? BluetoothDevice.BOND_NONE : device.getBondState();
        } catch (Throwable t) {
        }
        return BluetoothDevice.BOND_NONE;
    }

    public static int getBondStateByAddress(String address) {
        return getBondState(BluetoothAdapter.getDefaultAdapter(), address);
    }

    /**
     * Returns "" when the device cannot be resolved. A resolved device may still return a null
     * name from getName.
     */
    public static String getDeviceName(BluetoothAdapter adapter, String address) {
        try {
            BluetoothDevice device = getRemoteDevice(adapter, address);
            return device == null ? "" : device.getName();
        } catch (Throwable t) {
        }
        return "";
    }

    public static String getDeviceNameByAddress(String address) {
        return getDeviceName(BluetoothAdapter.getDefaultAdapter(), address);
    }

    /**
     * An id with ':' after its first character is treated as a MAC address and must match exactly,
     * ignoring case. Otherwise the id holds one name per line, each compared with the shown name
     * or with the shown name minus its last '-' part.
     */
    public static IDzPrinter.PrinterAddress findPrinterInfo(String printerId) {
        List addrList = IDzPrinter.PrinterHelper.listDevices();
        IDzPrinter.PrinterAddress found = null;
        if (addrList != null && !TextUtils.isEmpty(printerId)) {
            if (printerId.indexOf(':') > 0) {
                for (Object addr : addrList) {
                    IDzPrinter.PrinterAddress pa = (IDzPrinter.PrinterAddress) addr;
                    if (printerId.equalsIgnoreCase(pa.macAddress)) {
                        return pa;
                    }
                }
                return null;
            } else {
                // The match for the last listed name wins.
                for (String name : StringUtils.splitLines(printerId)) {
                    if (!TextUtils.isEmpty(name)) {
                        for (Object o : addrList) {
                            IDzPrinter.PrinterAddress addr2 = (IDzPrinter.PrinterAddress) o;
                            if (name.equalsIgnoreCase(addr2.shownName) || name.equalsIgnoreCase(stripSuffix(addr2.shownName))) {
                                found = addr2;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Cuts at the last '-', so "P1-X-12305678" becomes "P1-X". A '-' at index 0 or no '-' leaves
     * the name unchanged.
     */
    public static String stripSuffix(String printerName) {
        if (!TextUtils.isEmpty(printerName)) {
            int ci = printerName.lastIndexOf('-');
            if (ci > 0) {
                return printerName.substring(0, ci);
            }
        }
        return printerName;
    }

    /**
     * Parses with mustOld true and without options, so only the type is reported.
     */
    public static PrinterType getDevicePrinterType(BluetoothDevice device) {
        return device == null ? PrinterType.None : getDevicePrinterTypeWithOptions(device, null);
    }

    public static PrinterType getDevicePrinterTypeWithOptions(BluetoothDevice device, PrinterOptions options) {
        return device == null ? PrinterType.None : getPrinterTypeWithOptions(device.getName(), options);
    }

    /**
     * 蓝牙设备对应的打印机地址（名称、MAC 地址和按名称得到的连接方式）。
     */
    public static IDzPrinter.PrinterAddress getPrinterAddress(BluetoothDevice device) {
        // The address type comes from the name, not from the device's reported type, so an
        // unrecognized name gives a null type.
        if (device == null) return null;
        String deviceName = device.getName();
        return new IDzPrinter.PrinterAddress(deviceName, getDeviceAddress(device), getAddressTypeByName(deviceName));
    }

    /**
     * 设置配对时使用的 PIN（打印机的配对密码）。
     */
    public static boolean setPin(BluetoothDevice device, String pin) {
        // The PIN is sent as the bytes of the string in the platform default charset; an empty PIN
        // is rejected before calling the device.
        if (device == null || TextUtils.isEmpty(pin)) return false;
        try {
            return device.setPin(pin.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 发起配对。
     */
    public static boolean createBond(BluetoothDevice device) {
        // Starts pairing and returns whether the platform accepted the request; pairing completes
        // asynchronously.
        if (device == null) return false;
        try {
            return device.createBond();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses mustOld true, so legacy names can be reported as LSPP when running in the old package.
     */
    public static PrinterType getPrinterType(String printerName) {
        return parsePrinterName(printerName, true, null);
    }

    public static PrinterType getPrinterTypeWithOptions(String printerName, PrinterOptions options) {
        return parsePrinterName(printerName, true, options);
    }

    /**
     * DzPrinter 使用：由打印机名称得到打印机的能力（蓝牙类型、指令集、配对密码、分辨率、宽度）。
     */
    public static PrinterType getPrinterType(String printerName, PrinterCapability capability) {
        // Parses into fresh options so the capability receives defaults for any field the parse
        // leaves untouched.
        PrinterOptions options = new PrinterOptions();
        PrinterType type = parsePrinterName(printerName, true, options);
        // Capability fields are written only for recognized printers; for None the caller's object
        // is left as it was.
        if (capability != null && type != PrinterType.None) {
            capability.Bluetooth = type;
            capability.Command = options.subtype;
            capability.Trade = options.modelPrefix;
            capability.BondPassword = options.pairingPin;
            capability.AttributeFlags = options.flags;
            capability.DPI = options.dpi;
            capability.Width = options.width;
        }
        return type;
    }

    /**
     * Returns the printer type encoded in the id after the last '-', or None. When options are
     * given, fields are filled only on full success, apart from name, which is set early. Every
     * recognition failure goes through PrinterTypeFallback.unknownType. Example: "ABC-12305678"
     * passes the id regex with no letter prefix. Its fourth character is '0' with eight digits, so
     * the check digit is skipped. Digits "23" give 23/20 = 1, SPP. The id is shorter than 9, so
     * flag 0x1000 is cleared and dpi is 203.
     */
    public static PrinterType parsePrinterName(String printerName, boolean mustOld, PrinterOptions options) {
        PrinterType oldType = PrinterType.None;
        // Null and whitespace-only names become "" and return None straight away.
        printerName = StringUtils.trimToEmpty(printerName);
        if (TextUtils.isEmpty(printerName)) {
            return PrinterType.None;
        }
        if (options != null) {
            options.name = printerName;
        }
        // Requires a '-' after the first character and at least 8 characters after it. Otherwise
        // the id cannot fit the shortest pattern.
        int index = printerName.lastIndexOf('-');
        if (index <= 0 || index + 8 >= printerName.length()) {
            return PrinterTypeFallback.unknownType(printerName, options);
        }
        String printerId = printerName.substring(index + 1);
        String baseName;
        int offset, k;
        index = printerId.lastIndexOf('@');
        // An '@' counts as an offset marker only when at most six characters follow it.
        // "ABC-12305678@5" gives offset 5, base name "ABC-12305678" and id "12305678". Negative
        // offsets become 0.
        if (index > 0 && index + 7 >= printerId.length()) {
            offset = NumberUtils.toInt(printerId.substring(index + 1));
            if (offset < 0) {
                offset = 0;
            }
            // Removes the '@' suffix from the full name, so options.name never carries the offset
            // text.
            baseName = printerName.substring(0, printerName.length() - printerId.length() + index);
            printerId = printerId.substring(0, index);
            if (printerId.length() < 8) {
                return PrinterTypeFallback.unknownType(printerName, options);
            }
        } else {
            baseName = printerName;
            offset = 0;
        }
        // The global filter sees the name without the offset suffix. A name it rejects returns
        // None directly, without the fallback.
        if (!printerNameFilter.matches2(baseName)) {
            return oldType;
        }
        // Legacy detection runs before id validation. It applies only in the old package, for a
        // name on the legacy list, when an empty trade tag is allowed. Options then keep their
        // defaults apart from name.
        if (mustOld && BluetoothPrinter.isOldPackage() && isLegacyPrinter(printerName) && isTradeNameAllowed("")) {
            oldType = PrinterType.LSPP;
            return oldType;
        }
        String key = "";
        // Allows zero to two leading capital letters, then 4–5 digits, 2–5 digits or capitals, and
        // 2 digits. For example "AB12305678" is accepted with trade key AB.
        if (!Pattern.matches("^[A-Z]{0,2}[0-9]{4,5}[0-9A-Z]{2,5}[0-9]{2}$", printerId)) {
            return PrinterTypeFallback.unknownType(printerName, options);
        }
        // Computed before the prefix is stripped, so any letter in the id, prefix included,
        // selects the character-code checksum branch.
        boolean numericOnly = TextUtils.isDigitsOnly(printerId);

        // The prefix contributes a seed: two letters give c0*11 + c1*13, for "AB" 65*11 + 66*13 =
        // 1573. One letter gives c0*17, for "A" 1105. No prefix gives 0.
        k = 0;
        if (!Character.isDigit(printerId.charAt(1))) {
            key = printerId.substring(0, 2);
            k = key.charAt(0) * 11 + key.charAt(1) * 13;
            printerId = printerId.substring(2);
        } else if (!Character.isDigit(printerId.charAt(0))) {
            key = printerId.substring(0, 1);
            k = key.charAt(0) * 17;
            printerId = printerId.substring(1);
        }
        if (printerId.length() >= 8 && isTradeNameAllowed(key)) {
            // All-digit ids of exactly 8 characters whose fourth digit is '0' skip the check.
            // Every other id must pass it, and a wrong check digit returns the fallback.
            int flag;
            // The fourth character is a check digit over the other characters.
            if (!numericOnly || printerId.length() >= 9 || printerId.charAt(3) != '0') {
                // Digit ids weight digit values and other ids weight raw character codes.
                // Positions 0–2 use weights 2, 3 and 5; position 3 is skipped; from position 4 on,
                // even positions weigh 7 and odd ones 9.
                if (numericOnly) {
                    flag = k + (printerId.charAt(0) - '0') * 2
                            + (printerId.charAt(1) - '0') * 3
                            + (printerId.charAt(2) - '0') * 5;
                    for (index = 4; index < printerId.length(); ++index) {
                        flag += (printerId.charAt(index) - '0') * (((index & 1) == 0) ? 7 : 9);
                    }
                } else {
                    flag = k + printerId.charAt(0) * 2
                            + printerId.charAt(1) * 3
                            + printerId.charAt(2) * 5;
                    for (index = 4; index < printerId.length(); ++index) {
                        flag += printerId.charAt(index) * (((index & 1) == 0) ? 7 : 9);
                    }
                }
                // The sum's last decimal digit indexes the fixed digit string, and the character
                // found must equal the fourth id character.
                flag %= 10;
                if ("5682904137".charAt(flag) != printerId.charAt(3)) {
                    return PrinterTypeFallback.unknownType(printerName, options);
                }
            }
            // The first four id characters are digits, as the regex requires, so digits 1–2 parse
            // cleanly. Values 00–19 mean Dual, 20–39 SPP, 40–59 BLE, and 60–99 fall back.
            index = Integer.parseInt(printerId.substring(1, 3)) / 20;
            switch (index) {
                case 0:
                    oldType = PrinterType.Dual;
                    break;

                case 1:
                    oldType = PrinterType.SPP;
                    break;

                case 2:
                    oldType = PrinterType.BLE;
                    break;

                default:
                    return PrinterTypeFallback.unknownType(printerName, options);
            }
            if (options != null) {
                // Ids shorter than 9, or with a letter at position 4, carry no DPI digit. Their
                // DPI is 203 without a trade prefix and 300 with one.
                if (printerId.length() < 9 || !Character.isDigit(printerId.charAt(4))) {
                    options.flags = BitUtils.clearBits(options.flags, 1 << 12);
                    if (TextUtils.isEmpty(key)) {
                        options.dpi = 203;
                    } else {
                        options.dpi = 300;
                    }
                } else {
                    // The fifth digit d picks sSupportedDPIs[d % 5], and d >= 5 sets flag 0x1000. For
                    // example, 7 selects index 2 and sets the flag.
                    index = printerId.charAt(4) - '0';
                    // The fifth digit d picks sSupportedDPIs[d % 5], and d >= 5 sets flag 0x1000.
                    // For example, 7 selects index 2 and sets the flag.
                    options.flags = BitUtils.applyBits(options.flags, 1 << 12, (index >= 5));
                    options.dpi = PrinterURL.sSupportedDPIs[index % 5];
                }
                // Options are committed together here, so a failed parse never leaves a
                // half-updated type, prefix or offset.
                options.name = baseName;
                options.offset = offset;
                options.printerType = oldType;
                options.modelPrefix = key;
            }
        } else {
            return PrinterTypeFallback.unknownType(printerName, options);
        }
        return oldType;
    }

    /**
     * If the adapter is off, this first asks it to enable and looks up the device only when that
     * request is accepted. Errors are logged and return null.
     */
    public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String address) {
        try {
            if (adapter != null && !TextUtils.isEmpty(address)) {
                if (adapter.isEnabled()) {
                    return adapter.getRemoteDevice(address);
                }
                if (adapter.enable()) {
                    return adapter.getRemoteDevice(address);
                }
            }
        } catch (Throwable t) {
            log.errorFormat("", "BluetoothUtils.getRemoteDevice(.., %s) failed for %s", address, t.toString());
        }
        return null;
    }

    /**
     * Resolves through the default adapter; a missing adapter or empty address returns null
     * without logging.
     */
    public static BluetoothDevice getRemoteDeviceByAddress(String address) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && !TextUtils.isEmpty(address)) {
                return getRemoteDevice(adapter, address);
            }
        } catch (Throwable t) {
            log.errorFormat("", "BluetoothUtils.getRemoteDevice(%s) failed for %s", address, t.toString());
        }
        return null;
    }

    /**
     * Returns false both when no adapter exists and when the state query throws.
     */
    public static boolean isAdapterEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Throwable t) {
            log.errorFormat("", "BluetoothUtils.isAdapterEnabled() failed for %s", t.toString());
        }
        return false;
    }

    /**
     * Asks the default adapter whether LE 2M PHY is supported; no adapter or any error gives
     * false.
     */
    public static boolean supportsLe2MPhy(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                return adapter.isLe2MPhySupported();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the default adapter whether LE Coded PHY is supported; no adapter or any error gives
     * false.
     */
    public static boolean supportsLeCodedPhy(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                return adapter.isLeCodedPhySupported();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

}
