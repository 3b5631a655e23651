/*
 * Decodes and checks printer scan codes. The five-character mark packs four things: a transport
 * bitmask, a DPI table index, a 9-bit check value and the last two digits of the serial number.
 * ScanURL dispatches here for category "p". matches() later compares a printer's own barcode
 * against the decoded fields.
 */
package com.syrovia.scanurl;

import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.common.DzBase64;
import com.syrovia.common.DzString;

/**
 * 打印机URL识别，标识名称共5个字符：
 *
 * {传输方式}{分辨率及校验码高位}{校验码低位}{序列号末两位}
 */
public class PrinterURL extends ScanURL
{

    /**
     * 通信传输方式标志位
     */
    public static final int TM_SPP		= 0x01;
    public static final int TM_BLE_Android = 0x02;
    public static final int TM_BLE_iOS = 0x04;
    public static final int TM_WiFi = 0x08;
    public static final int TM_RFID = 0x10;

    /**
     * 分辨率
     */
    public final int DPI;

    /**
     * 通信传输方式
     */
    public final int TransMethod;

    /**
     * 序列号末两位
     */
    public final String SerialNo2;

    /**
     * 二维码校验码
     */
    public final int CRC;

    /**
     * Only reached through decode(), so the fields come from a mark that has already passed its
     * length, digit and character checks.
     */
    protected PrinterURL(String category, String id, String mark, String app, String query, String serialNo2, int transMethod, int dpi, int crc) {
        super(category, id, mark, app, query);
        SerialNo2 = serialNo2;
        TransMethod = transMethod;
        DPI = dpi;
        CRC = crc;
    }

    public PrinterURL(PrinterURL ext) {
        super(ext);
        SerialNo2 = ext.SerialNo2;
        TransMethod = ext.TransMethod;
        DPI = ext.DPI;
        CRC = ext.CRC;
    }

    /**
     * Accepts a barcode only when every check passes, in this order: the barcode has at least 10
     * characters; its last two characters equal SerialNo2, ignoring case; BluetoothUtils
     * recognises a printer type and reports the same DPI; and the single-argument ScanURL.crc of
     * the whole barcode equals CRC.
     */
    public boolean matches(String barCode) {
        if (TextUtils.isEmpty(barCode))
            return false;
        if( barCode.length() < 10 )
            return false;
        if( !DzString.right(barCode,2).equalsIgnoreCase(SerialNo2) )
            return false;
        PrinterCapability cap = new PrinterCapability();
        if( BluetoothUtils.getPrinterType(barCode,cap) == BluetoothUtils.PrinterType.None )
            return false;
        if( DPI != cap.DPI )
            return false;
        int crc = ScanURL.crc(barCode);
        return (crc == CRC);
    }

    protected static PrinterURL decode(String category, String id, String mark, String app, String query) {
        // mark has 5 characters:
        // {TransMethod}{DPI + CRC high bits}{CRC low bits}{SerialNo2}
        if (mark.length() != 5 ) return null;
        String stNo1 = mark.substring(3,5);
        if (!TextUtils.isDigitsOnly(stNo1)) return null;

        int iTransMethod = DzBase64.fromChar(mark.charAt(0));
        if( iTransMethod < 0 || iTransMethod >= 64 ) return null;
        int iCharYYY = DzBase64.fromChar(mark.charAt(1));
        if( iCharYYY < 0 || iCharYYY >= 64 ) return null;
        int iCharCRC = DzBase64.fromChar(mark.charAt(2));
        if( iCharCRC < 0 || iCharCRC >= 64 ) return null;

        // Shifts run left to right before the OR. For example, iCharYYY 42 gives 42>>>3 = 5, which
        // shifts to 320, and iCharCRC 7 then yields CRC 327. The low three bits of 42 give DPI
        // index 2, which is 203.
        int iCRC = iCharYYY >>> 3 << 6 | iCharCRC;
        int iDPI = iCharYYY & 0x07;
        // Indexes 5 to 7 lie past the table, so DPI keeps the raw index instead of a resolution.
        if( iDPI < sSupportedDPIs.length ) {
            iDPI = sSupportedDPIs[ iDPI ];
        }

        return new PrinterURL(category, id, mark, app, query, stNo1, iTransMethod, iDPI, iCRC );
    }

    public static final int sSupportedDPIs[] = {
        305,
        180,
        203,
        300,
        600
    };

    public static final String sCategory = "p";
}
