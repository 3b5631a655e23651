/*
 * Collects the printer protocol's constants: command opcode bytes, status codes, bit flags within
 * device capability words, setting ranges and defaults, and label, device and input-source type
 * codes. The only behavior is getDefaultParam. It clones a default PrinterParam template built at
 * class load and overlays a printer address's MAC, address-type code, shown name and a DPI that
 * BluetoothUtils derives from that name. DzConfig is read only while that template is built, so
 * later configuration changes do not reach it.
 */
package com.syrovia.data;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.common.DzConfig;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.R;

/**
 * 控制指令定义
 *
 */
public final class Command {
	public static final byte CMD_NULL				= (byte) 0x00;

	public static final byte CMD_MCU_GETID		= (byte) 0x0A;

	public static final byte CMD_MANUSHIPTIME	= (byte) 0x11;

	public static final byte CMD_GAPTYPE			= (byte) 0x42;

	public static final byte CMD_DARKNESS			= (byte) 0x43;

	public static final byte CMD_NOTIFICATION_STATE	= (byte) 0x40;
	public static final byte CMD_ROMFLASH_WRITE	= (byte) 0x2B;
	public static final byte CMD_ROMFLASH_READ	= (byte) 0x61;
	public static final byte CMD_ADDRESS_READ		= (byte) 0x61;
	public static final byte CMD_SUB_ROM_UPGRADE	= (byte) 0x29;
	public static final byte CMD_SPEED			= (byte) 0x44;
	public static final byte CMD_MOTORMODE		= (byte) 0x47;
	public static final byte CMD_AUTOPOWEROFF		= (byte) 0x48;
	public static final byte CMD_LANGUAGE			= (byte) 0x49;
	public static final byte CMD_GAPLEN			= (byte) 0x45;

	public static final byte CMD_PAGE_START		= (byte) 0x20;
	public static final byte CMD_PAGE_PRINT		= (byte) 0x21;
	public static final byte CMD_PAGE_LINE		= (byte) 0x22;
	public static final byte CMD_PAGE_CONTROL		= (byte) 0x23;
	public static final byte CMD_PAGE_PARAM		= (byte) 0x25;
	public static final byte CMD_PAGE_HEIGHT		= (byte) 0x26;
	public static final byte CMD_PAGE_WIDTH		= (byte) 0x27;
	public static final byte CMD_PAGE_END			= (byte) 0x28;

	/**
	 * Each bitmap opcode pairs by name with a capability flag further down: RLE5 with
	 * PCPDSF_RLE5_BITMAP (0x10), RLE6 with PCPDSF_RLE6_BITMAP (0x20) and RLEC with
	 * PCPDSF_RLEC_BITMAP (0x80).
	 */
	public static final byte CMD_BITMAP_PRINT		= (byte) 0x2B; // uncompressed bitmap
	public static final byte CMD_BITMAP_P_RLE5X	= (byte) 0x2C; // compressed bitmap (rle5)
	public static final byte CMD_BITMAP_P_RLE5D	= (byte) 0x2D;
	public static final byte CMD_BITMAP_REPEAT	= (byte) 0x2E;
	public static final byte CMD_BITMAP_P_RLE6X	= (byte) 0x3C;
	public static final byte CMD_BITMAP_P_RLE6D	= (byte) 0x3D;
	public static final byte CMD_BITMAP_P_RLEC	= (byte) 0x29;

	public static final byte CMD_CAP_GAPTYPE		= (byte) 0x52;
	public static final byte CMD_CAP_MOTORMODE	= (byte) 0x57;
	public static final byte CMD_CAP_LANGUAGE		= (byte) 0x59;

	public static final byte CMD_COMMIT_PARAM		= (byte) 0x4F;
	/**
	 * (byte) 0x80 is -128 in Java, and 0x83, 0x84, 0x88, 0x9E and 0x9F are negative too, so
	 * comparing them with an int read as 0–255 needs a 0xFF mask on the byte side.
	 */
	public static final byte CMD_ENABLE_SETTING	= (byte) 0x80;
	public static final byte CMD_SET_GENFLAGS		= (byte) 0x4D;

	public static final byte CMD_REQ_ADCVALUE		= (byte) 0x88;
	/**
	 * ADCEVT_POWER and ADCEVT_TPHTM are distinct single bits, so both together combine to 0x03.
	 */
	public static final int ADCEVT_POWER			= 0x01;
	public static final int ADCEVT_TPHTM			= 0x02;

	public static final byte CMD_HARDWAREFLAGS	= (byte) 0x84;
	public static final byte CMD_PERIPHERALFLAGS	= (byte) 0x83;
	public static final byte CMD_PERIPHERALTYPE_FLAGS	= (byte) 0x01;
	public static final byte CMD_PERIPHERALTYPE_SPISPEED	= (byte) 0x02;

	public static final byte CMD_DEV_DISCOVERY		= (byte) 0x5A;
	public static final byte CMD_DEV_HANDSHAKE		= (byte) 0x9E;

	public static final byte CMD_MANU_TOOLKIT		= (byte) 0x9F;
	public static final byte CMD_SOFTWARE_VERSION	= (byte) 0x7C;
	public static final byte CMD_DEVICE_DMINFO	= (byte) 0x7D;

	public static final byte CMD_RESET_DEVICE		= (byte) 0x7E;
	public static final byte CMD_DEBUG_BUFFER		= (byte) 0x7F;

	public static final byte CMD_IS_PRINTABLE     = (byte) 0x70;
	public static final byte CMD_PRINTER_DPI      = (byte) 0x71;
	public static final byte CMD_PRINTER_WIDTH    = (byte) 0x72;
	public static final byte CMD_PRINT_COUNTER    = (byte) 0x73;
	public static final byte CMD_MANUFACTURER     = (byte) 0x75;

	public static final byte CMD_DEVICE_TYPE      = (byte) 0x78;
	public static final byte CMD_DEVICE_NAME      = (byte) 0x79;
	public static final byte CMD_DEVICE_VERSION   = (byte) 0x7A;

	public static final byte CMD_BUFFER_STATE     = (byte) 0x76;
	public static final byte CMD_BUFFER_SIZE      = (byte) 0x77;

	/**
	 * 页面控制参数
	 */
	public static final byte PAGE_CONTROL_GO_TO_NEXT_GAP	= (byte) 0x01;
	public static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR	= (byte) 0x02;

	/**
	 * 打印机支持的GAP类型
	 */
	public static final int GAP_NONE				= 0;
	public static final int GAP_HOLE				= 1;
	public static final int GAP_GAP				= 2;
	public static final int GAP_BLACK				= 3;
	public static final int GAP_TRANSPARENT		= 4;
	public static final int GAP_UNSET				= 5;

	/**
	 * The range 0–3 spans GAP_NONE through GAP_BLACK, which leaves GAP_TRANSPARENT (4) and
	 * GAP_UNSET (5) outside MIN_GAP_TYPE..MAX_GAP_TYPE.
	 */
	public static final int MIN_GAP_TYPE			= 0;
	public static final int MAX_GAP_TYPE			= 3;
	public static final int DEFAULT_GAP_TYPE		= GAP_GAP; // 0: no-gap; 1: hole; 2: gap; 3: black-label

	/**
	 * Each rotation has two encodings: a code from 0 to 3 and an angle. The code times 90 gives
	 * the angle, e.g. DIR_ROTATELEFT90 is 3, and 3 × 90 = 270 = DIR_ROTATELEFT90_ANGLE.
	 */
	public static final int MIN_PRINT_DIRECTION	= 0;
	public static final int DIR_HORIZONTAL			= 0;
	public static final int DIR_ROTATERIGHT90_ANGLE = 90;	//往右旋转(纸张与纸芯坐标系)
	public static final int DIR_ROTATERIGHT90		= 1;
	public static final int DIR_ROTATE180_ANGLE     = 180;	//往右旋转(纸张与纸芯坐标系)
	public static final int DIR_ROTATE180			= 2;
	public static final int DIR_ROTATELEFT90_ANGLE  = 270;	//往右旋转(纸张与纸芯坐标系)
	public static final int DIR_ROTATELEFT90		= 3;

	/**
	 * The upper bound is the angle 270, not the code 3, so
	 * MIN_PRINT_DIRECTION..MAX_PRINT_DIRECTION brackets angle values.
	 */
	public static final int MAX_PRINT_DIRECTION	= DIR_ROTATELEFT90_ANGLE;
	public static final int DEFAULT_PRINT_DIRECTION	= 0;

	/**
	 * DEFAULT_GAP_LEN (300), DEFAULT_PRINT_DIRECTION (0), DEFAULT_AUTO_POWEROFF (15) and
	 * DEFAULT_LANGUAGE are the values passed into Default_PrinterParam.
	 */
	public static final int MIN_AUTO_POWEROFF		= 0;
	public static final int DEFAULT_AUTO_POWEROFF	= 15;

	public static final int DEFAULT_GAP_LEN		= 300;
	public static final int MIN_GAP_LEN			= 0;

	/**
	 * LANGUAGE_CHINESE is 0x11 (17) and LANGUAGE_ENGLISH is 1, so language codes are sparse and
	 * cannot serve as array indexes.
	 */
	public static final int LANGUAGE_CHINESE		= 0x11;
	public static final int LANGUAGE_ENGLISH		= 1;
	public static final int DEFAULT_LANGUAGE		= LANGUAGE_CHINESE;
	public static final int MIN_LANGUAGE			= 0;

	/**
	 * Motor modes are discrete codes (0, 12, 22, 116), not a scale, so MIN_MOTOR_MODE is only a
	 * lower bound and values between them name no mode.
	 */
	public static final int MOTOR_MODE_AUTO		= 0x00;
	public static final int MOTOR_MODE_ECONOMICAL	= 0x0C;
	public static final int MOTOR_MODE_MAX_POWER	= 0x16;
	public static final int MOTOR_MODE_MIN_SOUND	= 0x74;
	public static final int DEFAULT_MOTOR_MODE		= MOTOR_MODE_AUTO;
	public static final int MIN_MOTOR_MODE		= 0;

	/**
	 * These capability lists go into Default_PrinterParam. final fixes only the array reference,
	 * so writing an element changes what every holder of the array sees.
	 */
	protected static final int[] Default_CapGapType		= { GAP_GAP, GAP_BLACK, GAP_NONE };

	protected static final int[] Default_CapMotorMode		= { MOTOR_MODE_MAX_POWER, MOTOR_MODE_ECONOMICAL };

	protected static final int[] Default_CapLanguage		= { LANGUAGE_CHINESE, LANGUAGE_ENGLISH };

	/**
	 * Static initialization runs this once. DPI and width come from DzConfig by resource key, with
	 * 203 and 384 passed as the alternates. The arguments are positional and must follow the
	 * PrinterParam constructor's order: any swapped int still compiles.
	 */
	protected static final IDzPrinter2.PrinterParam Default_PrinterParam = new IDzPrinter2.PrinterParam(2, "DPXX-XXXXXXXX", "2.0", "2.0.20160118", "",
			0x00, DzConfig.getIntOr(R.string.DzCommon_printer_default_dpi, 203), DzConfig.getIntOr(R.string.DzCommon_printer_default_width, 384),
			5, 15, 15, 5, 2, 5, 5, 2,
			DEFAULT_GAP_LEN, DEFAULT_PRINT_DIRECTION, DEFAULT_AUTO_POWEROFF, DEFAULT_LANGUAGE, Default_CapGapType,
			Default_CapMotorMode, Default_CapLanguage, "", "", "", 0, 0, 0, 0, 0);

	/**
	 * The assignments below land on the clone() result rather than on Default_PrinterParam itself.
	 * With a null address the clone is returned as is and keeps the configured DPI.
	 */
	public static IDzPrinter2.PrinterParam getDefaultParam(IDzPrinter.PrinterAddress address) {
		IDzPrinter2.PrinterParam param = Default_PrinterParam.clone();
		if (address != null) {
			param.deviceAddress = address.macAddress;
			// The address type enum is stored as its numeric code from AddressType.getCode.
			param.deviceAddrType = IDzPrinter.AddressType.getCode(address.addressType);
			param.deviceName = address.shownName;
			PrinterCapability capability = new PrinterCapability();
			// getPrinterType fills the new capability object from the shown name. Its DPI then
			// replaces the configured default with no check, so the caller gets whatever DPI that
			// object holds afterwards.
			BluetoothUtils.getPrinterType(param.deviceName, capability);
			param.printerDPI = capability.DPI;
		}
		return param;
	}

	/**
	 * The default darkness of 5 lies within MIN_PRINT_DARKNESS..MAX_PRINT_DARKNESS (0–14) below.
	 */
	public static final int DEFAULT_PRINT_DARKNESS	= 5;
	public static final int PCPDAF_STRING_GBK		= 2;

	public static final int PCPDAF_RLEC_BITMAP	= 0x00080;
	public static final int PCPDAF_BT_HARD_FC		= 1;
	public static final int PCPDAF_HAS_WIFI		= 0x01000;

	public static final int PCPDSF_MOTOR_ANTIDIR	= 0x00001;
	public static final int PCPDSF_PRTA_RIGHT		= 0x00000;
	/**
	 * The alignment field spans two bits: right is 0x000 (both clear), center 0x200 and left
	 * 0x400. Mask with PCPDSF_PRTA_MASK (0x600) before comparing. For example, flags 0x4601 &
	 * 0x600 gives 0x600, which equals none of the three.
	 */
	public static final int PCPDSF_PRTA_CENTER	= 0x00200;
	public static final int PCPDSF_PRTA_LEFT		= 0x00400;
	public static final int PCPDSF_PRTA_MASK		= (PCPDSF_PRTA_CENTER | PCPDSF_PRTA_LEFT);
	/**
	 * 1 << 8 is 0x100, whereas PCPDAF_BT_HARD_FC is 1, so the same suffix uses different bits in
	 * the two flag groups.
	 */
	public static final int PCPDSF_BT_HARD_FC		= 1 << 8;
	public static final int PCPDSF_ROTATE_180		= 0x04000;

	public static final int PCPDSF_RLE5_BITMAP	= 0x00010;
	public static final int PCPDSF_RLE6_BITMAP	= 0x00020;
	public static final int PCPDSF_RLEC_BITMAP	= 0x00080;
	/**
	 * 0xF0 covers bits 4–7 and so spans RLE5 0x10, RLE6 0x20 and RLEC 0x80. For example, 0x0B0 &
	 * 0xF0 = 0xB0, which has all three set.
	 */
	public static final int PCPDSF_MASK_BITMAP	= 0x000F0;

	/**
	 * 1 << 28 is 0x10000000.
	 */
	public static final int PCPDSF_NO_AUTO_OUT	= 1 << 28;

	/**
	 * The PCPDHF_* bits: 1 << 17 is 0x20000 and 1 << 14 is 0x4000.
	 */
	public static final int PCPDHF_BLUETOOTH_2		= 1 << 17;
	public static final int PCPDHF_HAS_BEEP		= 1 << 14;

	/**
	 * 1 << 4 is 0x10, which sits next to PCPDHF_GRAY_BITMAP's 0x20.
	 */
	public static final int PCPDHF_SUPER_BITMAP	= 1 << 4;

	public static final int PCPDHF_GRAY_BITMAP	= 0x00020;

	/**
	 * These RFID values are multi-bit codes rather than single flags. 0x06 equals 0x02 | 0x04, so
	 * a 0x06 value is also nonzero when ANDed with PCPDHF_HFRFID_WRITOR or PCPDHF_UHFRFID_WRITOR.
	 */
	public static final int PCPDHF_NFCRFID_WRITOR	= 0x06;
	public static final int PCPDHF_HFRFID_WRITOR	= 0x04;
	public static final int PCPDHF_MSKRFID_WRITOR	= 0x06;
	public static final int PCPDHF_UHFRFID_WRITOR	= 0x02;

	/**
	 * 部分标签类型定义
	 */
	public static final int LABELTYPE_DIANLI_BIAOXIANG = 301;
	/**
	 * Sub-type codes carry their parent's code in their leading digits: 300–303 begin with 3
	 * (LABELTYPE_DIANLI), and 401, 402 and 4001 begin with 4 (LABELTYPE_STORE).
	 */
	public static final int LABELTYPE_DIANLI_DIANNENG = 302;
	public static final int LABELTYPE_DIANLI_KONGKAI = 303;
	public static final int LABELTYPE_DIANLI_OTHER = 300;
	public static final int LABELTYPE_DIANLI       = 3;
	public static final int LABELTYPE_NORMAL       = 0;
	public static final int LABELTYPE_LINE         = 1;
	public static final int LABELTYPE_ASSET        = 2;
	public static final int LABELTYPE_STORE        = 4;
	public static final int LABELTYPE_STORE_MONEY_QRCODE = 4001;
	public static final int LABELTYPE_STORE_TOBACCO = 401;
	public static final int LABELTYPE_SOTRE_MEDICINE = 402;
	public static final int LABELTYPE_PHOTO        = 7;
	public static final int LABELTYPE_SCHOOL_TABLE = 5;
	public static final int LABELTYPE_NAME         = 6;

	/**
	 * 设备信息请求
	 */
	public static final short DZCT_ANDROID_APP    = 0;
	/**
	 * The DZCT_* values are shorts, unlike the int and byte constants around them.
	 */
	public static final short DZCT_ANDROID_BLE    = 6;
	public static final short DZCT_ANDROID_USB    = 0x10;		// USB打印机协议
	public static final short DZCT_ANDIOS_DJGW    = 0x0C;

	/* SyroVia Printer Jobs Return Values */
	public static final byte DZIP_PRINTABLE       = (byte) 0x00; /* !< Printable */
	/**
	 * The status bytes fall into bands: 0x00–0x02 for printable and busy, 0x0A–0x0C and 0x14 for
	 * job and page states, and 0x1E–0x32 for label, ribbon, print-head, voltage and cover
	 * conditions.
	 */
	public static final byte DZIP_ISPRINTING      = (byte) 0x01; /* !< J_PRINTING: printer is working */
	public static final byte DZIP_ISROTATING      = (byte) 0x02; /* !< J_ROTATING: printer motor is working */

	public static final byte DZIP_NOJOB           = (byte) 0x0A;
	public static final byte DZIP_JOBCANCELED     = (byte) 0x0C; /* !< J_YYYYYY: when we clear the printer data. */
	public static final byte DZIP_NO_LABEL      = (byte) 0x2A; /* !< no label */

	public static final byte DZIP_UNMATCHED_LABEL = (byte) 0x2B;	//标签纸尺寸不匹配
	public static final byte DZIP_USEDUP_LABEL    = (byte) 0x2C;	//标签纸用尽(无纸)

	public static final byte DZIP_UNMATCHED_RIBBON = (byte) 0x26;	//碳带尺寸不匹配
	public static final byte DZIP_USEDUP_RIBBON    = (byte) 0x28;	//碳带用尽(无碳带)

	public static final byte DZIP_UNMATCHED_RIBBON2 = (byte) 0x2E;	//碳带尺寸不匹配
	public static final byte DZIP_USEDUP_RIBBON2    = (byte) 0x29;	//碳带用尽(无碳带)

	public static final byte DZIP_TPHNOTFOUND     = (byte) 0x20; /* !< none TPH */
	public static final byte DZIP_TPHTOOCOLD      = (byte) 0x27; /* !< TPH temperature is too low */
	public static final byte DZIP_TPHTOOHOT       = (byte) 0x21; /* !< TPH temperature is too high */
	public static final byte DZIP_VOLTOOLOW       = (byte) 0x1E; /* !< Voltage is too low */
	public static final byte DZIP_VOLTOOHIGH      = (byte) 0x1F; /* !< Voltage is too high */

	public static final byte DZIP_COVEROPENED     = (byte) 0x22; /* !< cover opened */
	public static final byte DZIP_LABELCANOPENED  = (byte) 0x32; /* !< label can opened */
	public static final byte DZIP_NO_PAPER     = (byte) 0x23;
	public static final byte DZIP_NO_RIBBON      = (byte) 0x25; /* !< no ribbon (printer's ribbon) */
	public static final byte DZIP_RIBBONCANOPENED = (byte) 0x24; /* !< ribbon can opened */
	public static final byte DZIP_NO_RIBBON2      = (byte) 0x2D; /* !< no ribbon (ribbon roll) */
	public static final byte DZIP_PAGENOTREADY    = (byte) 0x0B; /* !< PAGE_START, PAGE_END not match */
	public static final byte DZIP_ENVNOTREADY     = (byte) 0x14; /* !< no page_line feed the paper */

	/**
	 * 0xff (255) lies above every MAX_* bound here (darkness 14, speed 4), so it cannot be
	 * mistaken for a real darkness or speed setting.
	 */
	public static final int ParamSameAsPrinter = 0xff;

	/**
	 * The default speed of 2 is the midpoint of MIN_PRINT_SPEED..MAX_PRINT_SPEED (0–4).
	 */
	public static final int DEFAULT_PRINT_SPEED = 2;
	public static final int MAX_PRINT_DARKNESS = 14;
	public static final int MIN_PRINT_DARKNESS = 0;
	public static final int MAX_PRINT_SPEED = 4;
	public static final int MIN_PRINT_SPEED = 0;

	/* 连接设备类型 */
	public static final int DEVICE_ADDRTYPE_UNKNOWN = 0;	//未知
	/**
	 * In hex these are 0x10, 0x14, 0x1F, 0xF8 and 0xF0. The dual-mode code 0x1F contains every bit
	 * of both 0x10 and 0x14.
	 */
	public static final int DEVICE_ADDRTYPE_BT_SPP = 16;	//蓝牙
	public static final int DEVICE_ADDRTYPE_BT_BLE = 20;	//蓝牙低功耗
	public static final int DEVICE_ADDRTYPE_BT_DUAL = 31;	//双模蓝牙
	public static final int DEVICE_ADDRTYPE_USB = 248;		//USB
	public static final int DEVICE_ADDRTYPE_WIFI = 240;	//WIFI

	/* 设备类型 */
	public static final int DEVICE_TYPE_INVALID_VALUE = 0;		//无效值
	public static final int DEVICE_TYPE_OTHER_DEVICE = 0xff;	//其他设备
	/**
	 * Printer types 1–6 lie below 0x3f (63), while DEVICE_TYPE_CONSUMABLE_WRITER (240) and
	 * DEVICE_TYPE_OTHER_DEVICE (255) lie above it.
	 */
	public static final int DEVICE_TYPE_PRINTER_MAX = 0x3f;	//非打印机设备的类型 > 此值.
	public static final int DEVICE_TYPE_HEAT_TRANSFER = 1;		//热转印打印机
	public static final int DEVICE_TYPE_HEAT_SENSITIVE = 2;	//热敏打印机
	public static final int DEVICE_TYPE_HEAT_TRANSFER2 = 3;	//热转印打印机V2
	public static final int DEVICE_TYPE_XIAN_HAO_JI = 5;		//线号机
	public static final int DEVICE_TYPE_BIAO_PAI_JI = 6;		//表牌机
	public static final int DEVICE_TYPE_CONSUMABLE_WRITER = 0xf0;	//耗材写入器

	/* 内容输入源 */
	public static final int CONTENT_INPUT_TYPE_SCAN = 1 << 25;				//功能: 扫描
	/**
	 * Each value packs a function in bits 25 and up, a category in bits 16–23 and a format in the
	 * low bits. For example, EAN13 = 0x02000000 | 0x00010000 | 2 = 0x02010002.
	 */
	public static final int CONTENT_INPUT_TYPE_SCAN_BARCODE = (1 << 25) | (1 << 16);		//一维码扫描
	public static final int CONTENT_INPUT_TYPE_SCAN_BARCODE_CODE128 = (1 << 25) | (1 << 16) | 1;	//一维码: CODE128
	public static final int CONTENT_INPUT_TYPE_SCAN_BARCODE_EAN13 = (1 << 25) | (1 << 16) | 2;		//一维码: EAN13
	public static final int CONTENT_INPUT_TYPE_SCAN_QRCODE = (1 << 25) | (2 << 16);		//二维码
	public static final int CONTENT_INPUT_TYPE_SCAN_QRCODE_PDF417 = (1 << 25) | (2 << 16) | 1;		//二维码:PDF417
	public static final int CONTENT_INPUT_TYPE_SCAN_QRCODE_DATAMATRIX = (1 << 25) | (2 << 16) | 2;	//二维码:DATAMATRIX

	/**
	 * 2 << 25 is 0x04000000 (bit 26), so CONTENT_INPUT_TYPE_IMAGE_PHOTO is 0x04020000.
	 */
	public static final int CONTENT_INPUT_TYPE_IMAGE = 2 << 25;		//功能: 图片
	public static final int CONTENT_INPUT_TYPE_IMAGE_CAMERA = (2 << 25) | (1 << 16);		//实时拍摄
	public static final int CONTENT_INPUT_TYPE_IMAGE_PHOTO = (2 << 25) | (2 << 16);		//图片库

	/**
	 * 1 << 24 is 0x01000000, one bit below the scan function bit, so CONTENT_INPUT_TYPE_TEXT &
	 * CONTENT_INPUT_TYPE_SCAN is 0.
	 */
	public static final int CONTENT_INPUT_TYPE_TEXT = 1 << 24;			//功能: 文本
	public static final int CONTENT_INPUT_TYPE_TEXT_CHAR = android.R.attr.theme;			//自由字符文本
	public static final int CONTENT_INPUT_TYPE_TEXT_INT = android.R.id.background;			//整形数字
	public static final int CONTENT_INPUT_TYPE_TEXT_FLOAT = android.R.string.cancel;		//浮点型数字

}
