/*
 * Gathers the types for barcode scanning: a result callback, a configuration, groups of HMS
 * scan-type constants, and a result class that puts results from the HMS scan kit, from ZXing, or
 * from plain text and bytes into one shape. Each ScanResult constructor fills format, BOM-stripped
 * text, raw bytes and bitmap first, then calls parseQrMetadata, which reads only those fields. For
 * QR codes that method reads the first segment's mode indicator from the raw bytes. It also
 * estimates version and error-correction level by finding the raw byte count in a static table,
 * and stores a QrResultInfo in extra. An HMS result with a bitmap is decoded again with ZXing, and
 * that result is kept only when it agrees with the HMS one, so its error-correction level can
 * steer the table lookup.
 */
package app.res3;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import decoding.DecodeThread;
import com.google.zxing.Result;

import java.util.Arrays;
import java.util.Map;

/**
 * 扫描辅助封装：扫描配置、扫描回调以及扫描结果。
 */
public abstract class ScanHelper {

    /**
     * onResult must be implemented; onError has an empty default body, so a subclass that does not
     * override it ignores errors.
     */
    public static abstract class ScanCallback {

       // 扫描结果回调
       public abstract void onResult(ScanResult result);

       // 扫描错误
       public void onError(Exception e) {}

    }

    // 扫描结果
    public static class ScanResult {

        static final int[]          sizeLimits       = {197, 257, 571, 991};

        // 二维码版本查找表，首次使用时构造
        static       EcBlockInfo[] ecTable          = null;

        // 扫描的码类型
        public final         BarcodeFormat format;

        // 扫描的文本
        public final         String        text;

        // 扫描原始的字节内容
        public final         byte[]        rawBytes;

        // 扫描到的图片数据
        public final transient Bitmap        bitmap;

        // 底层解码的结果
        public transient Result decodedResult;

        // 其他扩展数据
        public Object extra;

        /**
         * 通过华为的扫描结果构造
         */
        public ScanResult(HmsScan obj, Bitmap bitmap) {

            // Any scan type outside the mapping gives a null format, and then neither the QR
            // branch below nor parseQrMetadata does anything.
            this.format = toBarcodeFormat(obj.getScanType());
            this.text = stripBom(obj.getOriginalValue());
            this.rawBytes = obj.getOriginValueByte();
            this.bitmap = bitmap;

            // 解析二维码信息。
            if(this.format == BarcodeFormat.QR_CODE && this.bitmap != null) {

                // 解析这张图片
                Result result = DecodeThread.decodeQrBitmap(bitmap);
                // A second decode of the same bitmap with ZXing supplies metadata, such as the
                // error-correction level, that the HMS object does not give; when ZXing reads
                // nothing, decodedResult stays null.
                if(result != null) {

                    // 判断二进制数据是否一致
                    if(this.rawBytes != null && result.getRawBytes() != null) {

                        // When both sides carry raw bytes, only a byte-for-byte match is accepted,
                        // so metadata from a different code in the same image is not attached to
                        // this result.
                        if(DzArrays.equalsBytes(rawBytes, result.getRawBytes())) {
                            this.decodedResult = result;
                        }
                    } else {

                        // 判断文本结果是否一致
                        if(TextUtils.equals(this.text, result.getText())) {
                            // This text comparison is reached only when either side has no raw
                            // bytes.
                            this.decodedResult = result;
                        }
                    }
                }
            }

            // 获得二维码的数据信息
            parseQrMetadata();
        }

        /**
         * 通过解码结果构造
         */
        public ScanResult(Result result) {
            // Passes no bitmap; the Result must not be null, because the two-argument constructor
            // calls its getters directly.
            this(result, null);
        }

        /**
         * 通过解码结果和图片构建
         */
        public ScanResult(Result result, Bitmap bitmap) {

            // parseQrMetadata, called at the end, reads format, decodedResult and rawBytes, so the
            // call must stay after these assignments.
            this.decodedResult = result;
            this.format = result.getBarcodeFormat();
            this.text = textOf(result);
            this.rawBytes = result.getRawBytes();
            this.bitmap = bitmap;

            // 获得二维码的数据信息
            parseQrMetadata();
        }


        /**
         * 通过文本和原始字节数据构造
         */
        public ScanResult(String text, byte[] data, Bitmap bitmap) {

            // With format null, the parseQrMetadata call below returns at once, so extra stays
            // null and no QR details are derived from these bytes.
            this.format = null;
            this.text = stripBom(text);
            this.rawBytes = data;
            this.decodedResult = null;
            this.bitmap = bitmap;
            this.extra = null;

            // 获得二维码的数据信息。可能无法解析
            parseQrMetadata();
        }

        // 二维码信息
        public static class QrResultInfo {

            /**
             * Version estimated from the raw byte length in parseQrMetadata; it stays null when no
             * table entry matched.
             */
            public Version version;

            public ErrorCorrectionLevel ecLevel;

            /**
             * -1 means the mask pattern is not known; parseQrMetadata never assigns it.
             */
            public int mask = -1;

            /**
             * Mode indicator of the first text-carrying segment as returned by readFirstMode: 1,
             * 2, 4, 8 or 13, or 0 when none was recognised.
             */
            public int mode;

            @Override
            public String toString() {
                StringBuilder result = new StringBuilder(25);
                // The output has the form (version,ecLevel,mode,mask).
                result.append('(').append(version).append(',');
                result.append(ecLevel).append(',').append(mode).append(',');
                result.append(mask).append(')');
                return result.toString();
            }
        }

        // 转换到ZXing的识别类型
        private BarcodeFormat toBarcodeFormat(int scanType) {

            // Each HMS scan type is mapped to its ZXing counterpart, with ITF14 going to the
            // general ITF format; a type not listed here gives null.
            if(scanType == HmsScanBase.QRCODE_SCAN_TYPE) {
                return BarcodeFormat.QR_CODE;
            } else if(scanType == HmsScanBase.AZTEC_SCAN_TYPE) {
                return BarcodeFormat.AZTEC;
            } else if(scanType == HmsScanBase.DATAMATRIX_SCAN_TYPE) {
                return BarcodeFormat.DATA_MATRIX;
            } else if(scanType == HmsScanBase.PDF417_SCAN_TYPE) {
                return BarcodeFormat.PDF_417;
            } else if(scanType == HmsScanBase.CODE39_SCAN_TYPE) {
                return BarcodeFormat.CODE_39;
            } else if(scanType == HmsScanBase.CODE93_SCAN_TYPE) {
                return BarcodeFormat.CODE_93;
            } else if(scanType == HmsScanBase.CODE128_SCAN_TYPE) {
                return BarcodeFormat.CODE_128;
            } else if(scanType == HmsScanBase.EAN13_SCAN_TYPE) {
                return BarcodeFormat.EAN_13;
            } else if(scanType == HmsScanBase.EAN8_SCAN_TYPE) {
                return BarcodeFormat.EAN_8;
            } else if(scanType == HmsScanBase.ITF14_SCAN_TYPE) {
                return BarcodeFormat.ITF;
            } else if(scanType == HmsScanBase.UPCCODE_A_SCAN_TYPE) {
                return BarcodeFormat.UPC_A;
            } else if(scanType == HmsScanBase.UPCCODE_E_SCAN_TYPE) {
                return BarcodeFormat.UPC_E;
            } else if(scanType == HmsScanBase.CODABAR_SCAN_TYPE) {
                return BarcodeFormat.CODABAR;
            } else {
                return null;
            }
        }

        // 读取第一个数据段落的模式
        static byte readFirstMode(byte[] data) {

            // 无效数据
            if(data == null || data.length <= 0) {
                // Null or empty input gives 0, the same value that stands for "no recognised
                // mode".
                return 0;
            }

            // 依次读取模式标志，跳过不携带文本数据的模式
            int bitOffset = 0;
            // The loop runs while a whole 4-bit indicator still fits. Every offset it produces is
            // a multiple of 4, so readNibble is only called at a bit shift of 0 or 4.
            while(bitOffset+4 <= data.length*8) {

                // 读取下4个bit，用作模式标志
                byte mode = readNibble(data, bitOffset);

                // 支持的模式
                if(mode == 0x1 || mode == 0x2) { // 数字模式或字母数字模式

                    // Numeric (1) and alphanumeric (2) are returned as soon as they are found.
                    return mode;
                } else if (mode == 0x3) { // 结构化追加模式，跳过其后的16个bit

                    // Structured append adds 16 here and 4 at the loop end, so the next indicator
                    // is read 20 bits further on.
                    bitOffset += 16;
                } else if (mode == 0x4) { // 字节模式

                    // Byte mode (4) is returned. The FNC1 indicators (5 and 9) in the next branch
                    // add nothing of their own, so the loop moves only past their 4-bit indicator
                    // and reads again.
                    return mode;
                } else if (mode == 0x5 || mode == 0x9) { // FNC1模式

                    // 继续读取下一个模式
                } else if (mode == 0x8 || mode == 0xD) { // 日文汉字或中文汉字模式

                    return mode;
                } else if(mode == 0x7) { // ECI模式

                    // 至少还需要8个bit
                    if(bitOffset+12 > data.length*8) {
                        // The first nibble of the ECI designator lies 4 to 8 bits after the
                        // indicator, so 12 bits from bitOffset must exist, or 0 is returned.
                        return 0;
                    }

                    // 读取ECI指定符的开头
                    mode = readNibble(data, bitOffset + 4);

                    // The designator's leading bits give its length: 0xxx is one byte, 10xx two,
                    // 110x three, and 111x returns 0. Example: data {0x70, 0x34} has indicator 7
                    // and then nibble 0, so bitOffset becomes 8 and then 12; the nibble at bit 12
                    // is 4, and byte mode is returned.
                    if((mode & 0x8) == 0 ) {

                        // 指定符占1个字节
                        bitOffset += 8;
                    } else if((mode & 0xc) == 0x8 ) {

                        // 指定符占2个字节
                        bitOffset += 8*2;
                    } else if((mode & 0xe) == 0xc ) {

                        // 指定符占3个字节
                        bitOffset += 8*3;
                    } else {

                        // 暂时不支持
                        return 0;
                    }
                } else if(mode == 0) { // 编码数据结束标志

                    // The terminator (0) ends the search with 0; the else branch also gives 0 for
                    // indicators not handled here: 6, 0xA, 0xB, 0xC, 0xE and 0xF.
                    return 0;
                } else {

                    // 其他尚未支持的模式
                    return 0;
                }

                // 跳过模式标志本身的4个bit
                bitOffset += 4;
            }

            // 这个数据已经无法识别
            return 0;
        }

        // 从字节数据中读取4个bit数据。偏移量是以bit为单位的
        static byte readNibble(byte[] data, int bitOffset) {

            // 得到字节内的bit偏移
            int shift = bitOffset & 0x7;

            // 当前是否在1个字节的前半段
            if(shift <= 4) {
                // When the nibble lies inside one byte, it is shifted into the low 4 bits and
                // masked. Example: data[0] = 0x41 gives 4 at bitOffset 0 and 1 at bitOffset 4.
                // Sign extension of a negative byte fills only bits above 7, and the mask drops
                // them.
                return (byte)((data[bitOffset >>> 3] >>> (4-shift)) & 0xF);
            }

            // 后半段的情况
            int first = data[bitOffset >>> 3] << (4-(8-shift));
            // Shifts above 4 take this path, which joins bits from two array reads; readFirstMode
            // never reaches it.
            int second = data[(bitOffset+1) >>> 3] >>> (12-shift);
            return (byte)((first | second) & 0XF);
        }

        // 根据数据长度查找对应的二维码的版本号信息
        static int findEcBlocks(int total, char ecLevel, EcBlockInfo[] results) {

            // 构造数据表
            if(ecTable == null) {
                // The table is built on the first call and kept in a static field. Entries are
                // (version, level, data codeword count), sorted ascending by count so the binary
                // search below works. Some counts appear twice, next to each other, for example 16
                // for (2,H) and (1,M).
                ecTable = new ScanResult.EcBlockInfo[]{
                      new ScanResult.EcBlockInfo(1, 'H', 9)
                    , new ScanResult.EcBlockInfo(1, 'Q', 13)
                    , new ScanResult.EcBlockInfo(2, 'H', 16)
                    , new ScanResult.EcBlockInfo(1, 'M', 16)
                    , new ScanResult.EcBlockInfo(1, 'L', 19)
                    , new ScanResult.EcBlockInfo(2, 'Q', 22)
                    , new ScanResult.EcBlockInfo(3, 'H', 26)
                    , new ScanResult.EcBlockInfo(2, 'M', 28), new ScanResult.EcBlockInfo(3, 'Q', 34), new ScanResult.EcBlockInfo(2, 'L', 34)
                    , new ScanResult.EcBlockInfo(4, 'H', 36), new ScanResult.EcBlockInfo(3, 'M', 44), new ScanResult.EcBlockInfo(5, 'H', 46), new ScanResult.EcBlockInfo(4, 'Q', 48), new ScanResult.EcBlockInfo(3, 'L', 55)
                    , new ScanResult.EcBlockInfo(6, 'H', 60), new ScanResult.EcBlockInfo(5, 'Q', 62), new ScanResult.EcBlockInfo(4, 'M', 64), new ScanResult.EcBlockInfo(7, 'H', 66), new ScanResult.EcBlockInfo(6, 'Q', 76), new ScanResult.EcBlockInfo(4, 'L', 80)
                    , new ScanResult.EcBlockInfo(8, 'H', 86), new ScanResult.EcBlockInfo(5, 'M', 86), new ScanResult.EcBlockInfo(7, 'Q', 88), new ScanResult.EcBlockInfo(9, 'H', 100), new ScanResult.EcBlockInfo(6, 'M', 108), new ScanResult.EcBlockInfo(5, 'L', 108)
                    , new ScanResult.EcBlockInfo(8, 'Q', 110), new ScanResult.EcBlockInfo(10, 'H', 122), new ScanResult.EcBlockInfo(7, 'M', 124), new ScanResult.EcBlockInfo(9, 'Q', 132), new ScanResult.EcBlockInfo(6, 'L', 136), new ScanResult.EcBlockInfo(11, 'H', 140)
                    , new ScanResult.EcBlockInfo(10, 'Q', 154), new ScanResult.EcBlockInfo(8, 'M', 154), new ScanResult.EcBlockInfo(7, 'L', 156), new ScanResult.EcBlockInfo(12, 'H', 158)
                    , new ScanResult.EcBlockInfo(13, 'H', 180), new ScanResult.EcBlockInfo(11, 'Q', 180), new ScanResult.EcBlockInfo(9, 'M', 182), new ScanResult.EcBlockInfo(8, 'L', 194)
                    , new ScanResult.EcBlockInfo(14, 'H', 197), new ScanResult.EcBlockInfo(12, 'Q', 206), new ScanResult.EcBlockInfo(10, 'M', 216), new ScanResult.EcBlockInfo(15, 'H', 223), new ScanResult.EcBlockInfo(9, 'L', 232)
                    , new ScanResult.EcBlockInfo(13, 'Q', 244), new ScanResult.EcBlockInfo(16, 'H', 253), new ScanResult.EcBlockInfo(11, 'M', 254), new ScanResult.EcBlockInfo(14, 'Q', 261), new ScanResult.EcBlockInfo(10, 'L', 274)
                    , new ScanResult.EcBlockInfo(17, 'H', 283), new ScanResult.EcBlockInfo(12, 'M', 290), new ScanResult.EcBlockInfo(15, 'Q', 295), new ScanResult.EcBlockInfo(18, 'H', 313), new ScanResult.EcBlockInfo(11, 'L', 324), new ScanResult.EcBlockInfo(16, 'Q', 325), new ScanResult.EcBlockInfo(13, 'M', 334), new ScanResult.EcBlockInfo(19, 'H', 341), new ScanResult.EcBlockInfo(14, 'M', 365), new ScanResult.EcBlockInfo(17, 'Q', 367), new ScanResult.EcBlockInfo(12, 'L', 370), new ScanResult.EcBlockInfo(20, 'H', 385), new ScanResult.EcBlockInfo(18, 'Q', 397)
                    , new ScanResult.EcBlockInfo(21, 'H', 406), new ScanResult.EcBlockInfo(15, 'M', 415), new ScanResult.EcBlockInfo(13, 'L', 428), new ScanResult.EcBlockInfo(22, 'H', 442), new ScanResult.EcBlockInfo(19, 'Q', 445), new ScanResult.EcBlockInfo(16, 'M', 453), new ScanResult.EcBlockInfo(14, 'L', 461)
                    , new ScanResult.EcBlockInfo(23, 'H', 464), new ScanResult.EcBlockInfo(20, 'Q', 485), new ScanResult.EcBlockInfo(17, 'M', 507), new ScanResult.EcBlockInfo(21, 'Q', 512), new ScanResult.EcBlockInfo(24, 'H', 514), new ScanResult.EcBlockInfo(15, 'L', 523)
                    , new ScanResult.EcBlockInfo(25, 'H', 538), new ScanResult.EcBlockInfo(18, 'M', 563), new ScanResult.EcBlockInfo(22, 'Q', 568), new ScanResult.EcBlockInfo(16, 'L', 589)
                    , new ScanResult.EcBlockInfo(26, 'H', 596), new ScanResult.EcBlockInfo(23, 'Q', 614), new ScanResult.EcBlockInfo(19, 'M', 627), new ScanResult.EcBlockInfo(27, 'H', 628), new ScanResult.EcBlockInfo(17, 'L', 647)
                    , new ScanResult.EcBlockInfo(28, 'H', 661), new ScanResult.EcBlockInfo(24, 'Q', 664), new ScanResult.EcBlockInfo(20, 'M', 669), new ScanResult.EcBlockInfo(29, 'H', 701), new ScanResult.EcBlockInfo(21, 'M', 714), new ScanResult.EcBlockInfo(25, 'Q', 718), new ScanResult.EcBlockInfo(18, 'L', 721)
                    , new ScanResult.EcBlockInfo(30, 'H', 745), new ScanResult.EcBlockInfo(26, 'Q', 754), new ScanResult.EcBlockInfo(22, 'M', 782), new ScanResult.EcBlockInfo(31, 'H', 793), new ScanResult.EcBlockInfo(19, 'L', 795)
                    , new ScanResult.EcBlockInfo(27, 'Q', 808), new ScanResult.EcBlockInfo(32, 'H', 845), new ScanResult.EcBlockInfo(23, 'M', 860), new ScanResult.EcBlockInfo(20, 'L', 861)
                    , new ScanResult.EcBlockInfo(28, 'Q', 871), new ScanResult.EcBlockInfo(33, 'H', 901), new ScanResult.EcBlockInfo(29, 'Q', 911), new ScanResult.EcBlockInfo(24, 'M', 914), new ScanResult.EcBlockInfo(21, 'L', 932)
                    , new ScanResult.EcBlockInfo(34, 'H', 961), new ScanResult.EcBlockInfo(30, 'Q', 985), new ScanResult.EcBlockInfo(35, 'H', 986), new ScanResult.EcBlockInfo(25, 'M', 1000), new ScanResult.EcBlockInfo(22, 'L', 1006)
                    , new ScanResult.EcBlockInfo(31, 'Q', 1033), new ScanResult.EcBlockInfo(36, 'H', 1054), new ScanResult.EcBlockInfo(26, 'M', 1062), new ScanResult.EcBlockInfo(23, 'L', 1094)
                    , new ScanResult.EcBlockInfo(37, 'H', 1096), new ScanResult.EcBlockInfo(32, 'Q', 1115), new ScanResult.EcBlockInfo(27, 'M', 1128), new ScanResult.EcBlockInfo(38, 'H', 1142), new ScanResult.EcBlockInfo(33, 'Q', 1171), new ScanResult.EcBlockInfo(24, 'L', 1174)
                    , new ScanResult.EcBlockInfo(28, 'M', 1193), new ScanResult.EcBlockInfo(39, 'H', 1222), new ScanResult.EcBlockInfo(34, 'Q', 1231)
                    , new ScanResult.EcBlockInfo(29, 'M', 1267), new ScanResult.EcBlockInfo(40, 'H', 1276), new ScanResult.EcBlockInfo(25, 'L', 1276), new ScanResult.EcBlockInfo(35, 'Q', 1286)
                    , new ScanResult.EcBlockInfo(36, 'Q', 1354), new ScanResult.EcBlockInfo(26, 'L', 1370), new ScanResult.EcBlockInfo(30, 'M', 1373), new ScanResult.EcBlockInfo(37, 'Q', 1426)
                    , new ScanResult.EcBlockInfo(31, 'M', 1455), new ScanResult.EcBlockInfo(27, 'L', 1468)
                    , new ScanResult.EcBlockInfo(38, 'Q', 1502), new ScanResult.EcBlockInfo(28, 'L', 1531), new ScanResult.EcBlockInfo(32, 'M', 1541)
                    , new ScanResult.EcBlockInfo(39, 'Q', 1582), new ScanResult.EcBlockInfo(33, 'M', 1631), new ScanResult.EcBlockInfo(29, 'L', 1631)
                    , new ScanResult.EcBlockInfo(40, 'Q', 1666), new ScanResult.EcBlockInfo(34, 'M', 1725), new ScanResult.EcBlockInfo(30, 'L', 1735)
                    , new ScanResult.EcBlockInfo(35, 'M', 1812), new ScanResult.EcBlockInfo(31, 'L', 1843)
                    , new ScanResult.EcBlockInfo(36, 'M', 1914), new ScanResult.EcBlockInfo(32, 'L', 1955)
                    , new ScanResult.EcBlockInfo(37, 'M', 1992), new ScanResult.EcBlockInfo(33, 'L', 2071)
                    , new ScanResult.EcBlockInfo(38, 'M', 2102), new ScanResult.EcBlockInfo(34, 'L', 2191)
                    , new ScanResult.EcBlockInfo(39, 'M', 2216), new ScanResult.EcBlockInfo(35, 'L', 2306)
                    , new ScanResult.EcBlockInfo(40, 'M', 2334), new ScanResult.EcBlockInfo(36, 'L', 2434)
                    , new ScanResult.EcBlockInfo(37, 'L', 2566)
                    , new ScanResult.EcBlockInfo(38, 'L', 2702)
                    , new ScanResult.EcBlockInfo(39, 'L', 2812), new ScanResult.EcBlockInfo(40, 'L', 2956),
                };
            }

            // 如果级别有效，则转换为大写
            if(ecLevel != 0) {
                // 0 means no level was given and is left unchanged; a lower-case level is accepted
                // by upper-casing it.
                ecLevel = Character.toUpperCase(ecLevel);
            }

            // 在数据表中二分查找
            for (int l = 0, h = ecTable.length - 1, m; h >= l;) {
                // A plain binary search on totalCodewords, in which the level is checked only once
                // an entry with the exact count is found. A count not in the table, such as 20,
                // ends the loop and returns 0.
                m = l + (h - l) / 2;

                // 总长度是否相等
                if (total > ecTable[m].totalCodewords) {
                    l = m + 1;
                    continue;
                } else if (total < ecTable[m].totalCodewords) {
                    h = m - 1;
                    continue;
                }

                // 查找正好当前的等级
                if (ecLevel == ecTable[m].ecLevel) {
                    // An exact count and level match gives one result.
                    results[0] = ecTable[m];
                    return 1;
                }

                // 指定过等级
                if (ecLevel != 0) {

                    // 再判断相邻的元素
                    if (m > 0) {
                        // Entries with equal counts sit next to each other, so when the level at m
                        // differs, both neighbours are checked for the same count with the
                        // requested level.
                        EcBlockInfo info = ecTable[m - 1];
                        if (total == info.totalCodewords && ecLevel == info.ecLevel) {
                            results[0] = info;
                            return 1;
                        }
                    }

                    // 再判断相邻的元素
                    if (m + 1 < ecTable.length) {
                        EcBlockInfo info = ecTable[m + 1];
                        if (total == info.totalCodewords && ecLevel == info.ecLevel) {
                            results[0] = info;
                            return 1;
                        }
                    }
                }

                // 等级不匹配时，返回长度相同的两个候选
                if (m > 0) {
                    // With no level, or no entry for the requested level, both entries sharing the
                    // count are returned in table order. results must have room for two entries.
                    // Example: total 16 with no level gives (2,H) then (1,M).
                    EcBlockInfo info = ecTable[m - 1];
                    if (total == info.totalCodewords) {
                        results[0] = info;
                        results[1] = ecTable[m];
                        return 2;
                    }
                }

                if (m + 1 < ecTable.length && total == ecTable[m + 1].totalCodewords) {
                    results[0] = ecTable[m];
                    results[1] = ecTable[m + 1];
                    return 2;
                }

                // 只有一个长度相同的元素
                results[0] = ecTable[m];
                // A single entry with this count is returned even when its level differs from the
                // requested one. Example: total 19 with level 'H' gives (1,L,19).
                return 1;
            }

            // 未找到
            return 0;
        }

        // 查询二维码具体版本的相关信息
        static class EcBlockInfo {

            // 版本号
            public int  ecBlocks;

            // 纠错级别
            public char ecLevel;

            // 该版本和纠错级别对应的数据字节数
            public int  totalCodewords;

            /**
             * The first argument is stored in ecBlocks, which parseQrMetadata passes to
             * Version.getVersionForNumber, so it is used as the version number, 1 to 40 in the
             * table.
             */
            public EcBlockInfo(int count, char level, int codewords) {
                this.ecBlocks = count;
                this.ecLevel = level;
                this.totalCodewords = codewords;
            }
        }

        // 基于Zxing的二维码信息对其他识别库的识别结果进行补充
        protected void parseQrMetadata() {

            // 只对二维码进行处理
           if(format != BarcodeFormat.QR_CODE) {
               // Other formats, including a null format, leave extra untouched.
               return;
           }

           // 公用部分数据
           ScanResult.QrResultInfo qrInfo = new ScanResult.QrResultInfo();

           // 获得二维码的信息
            if (this.decodedResult != null) {
                // valueOf needs the stored metadata value to be a String that exactly names an
                // ErrorCorrectionLevel constant, otherwise it throws.
                Map<ResultMetadataType, Object> metadata = this.decodedResult.getResultMetadata();
                // ZXing gives the level as its name ("H"); version and mask are not reported, so
                // the version is estimated from the length below.
                if (metadata != null && metadata.containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL)) {

                    qrInfo.ecLevel = ErrorCorrectionLevel.valueOf((String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
               }
           }

           // 至少要有全部的原始数据
            if(this.rawBytes != null) {

                // 获得第一个数据段落的模式
                qrInfo.mode = readFirstMode(this.rawBytes);

                // 根据数据长度估算二维码的版本信息
                if(qrInfo.version == null) {
                    // qrInfo was just created, so version is always null here and the estimate
                    // always runs. The first character of the level name ('L', 'M', 'Q' or 'H')
                    // steers the lookup, and char 0 stands for an unknown level.
                    char ecLevel = qrInfo.ecLevel == null ? 0 : qrInfo.ecLevel.toString().charAt(0);

                    // Length 2 because findEcBlocks may write two candidates.
                    ScanResult.EcBlockInfo[] ecBlockInfo = new ScanResult.EcBlockInfo[2];
                    if(findEcBlocks(this.rawBytes.length, ecLevel, ecBlockInfo) > 0) {
                        // The first candidate wins, and its level replaces any level read from the
                        // ZXing metadata. Example: 16 raw bytes with level M gives version 1 and
                        // level M; with no level it gives version 2 and level H.
                        qrInfo.version = com.google.zxing.qrcode.decoder.Version.getVersionForNumber(ecBlockInfo[0].ecBlocks);
                        qrInfo.ecLevel = ErrorCorrectionLevel.valueOf(String.valueOf(ecBlockInfo[0].ecLevel));
                    }
                }
            }

            // 替换信息
            if(qrInfo.version != null) {
               // extra is set only when a version was found, so a level or mode found without a
               // version is dropped and extra keeps its earlier value.
               this.extra = qrInfo;
            }
        }


        @Override
        public String toString() {
            StringBuilder result = new StringBuilder(25);
            // Prints format, text, extra, the raw bytes ("null" when absent) and the ZXing result;
            // the bitmap is left out.
            result.append("ScanResult{mFormat=").append(this.format);
            result.append(", mText='").append(this.text).append('\'');
            result.append(", mOther=").append(this.extra);
            result.append(", mRawBytes=").append(Arrays.toString(this.rawBytes));
            result.append(", mResult=").append(this.decodedResult);
            result.append('}');
            return result.toString();
        }
    }

    // 扫描码类型
    public static final int linearTypes[] = new int[]{HmsScanBase.EAN8_SCAN_TYPE //商品码EAN-8
                                                    , HmsScanBase.EAN13_SCAN_TYPE //商品码EAN-13
                                                    , HmsScanBase.UPCCODE_A_SCAN_TYPE //商品条形码UPC-A
                                                    , HmsScanBase.UPCCODE_E_SCAN_TYPE //商品条形码UPC-E
                                                    , HmsScanBase.CODABAR_SCAN_TYPE //CODABAR
                                                    , HmsScanBase.CODE39_SCAN_TYPE //CODE-39
                                                    , HmsScanBase.CODE93_SCAN_TYPE //CODE-93
                                                    , HmsScanBase.CODE128_SCAN_TYPE //CODE-128
                                                    , HmsScanBase.ITF14_SCAN_TYPE //ITF码
    };

    /**
     * The first four entries of linearTypes: the EAN and UPC retail codes.
     */
    public static final int eanUpcTypes[] = new int[]{HmsScanBase.EAN8_SCAN_TYPE //商品码EAN-8
                                                    , HmsScanBase.EAN13_SCAN_TYPE //商品码EAN-13
                                                    , HmsScanBase.UPCCODE_A_SCAN_TYPE //商品条形码UPC-A
                                                    , HmsScanBase.UPCCODE_E_SCAN_TYPE //商品条形码UPC-E
    };

    /**
     * QR only; createDefault puts this array into a new config.
     */
    public static final int qrTypes[] = new int[]{HmsScanBase.QRCODE_SCAN_TYPE // 二维码
    };

    /**
     * The two-dimensional types, QR included.
     */
    public static final int matrixTypes[] = new int[]{HmsScanBase.QRCODE_SCAN_TYPE //QR码
                                                    , HmsScanBase.DATAMATRIX_SCAN_TYPE //DataMatrix码
                                                    , HmsScanBase.PDF417_SCAN_TYPE //PDF417
                                                    , HmsScanBase.AZTEC_SCAN_TYPE //Aztec码
    };

    // 扫描配置
    public static class ScanConfig {

        // 默认扫描配置
        public static ScanConfig DEFAULT = new ScanConfig();

        // 扫描类型。如果为null，则表示都支持
        public int[] types = null;

        // 是否回调所有的数据
        public boolean reportAll = true;

        public int scanType = -1;

        // 是否允许反色码
        public boolean allowInvert = true;

        // 二进制字符串编码
        public String charset;

        // 是否扫描多个码
        public boolean multiScan = false;

        // 是否显示闪光灯按钮
        public boolean showLight = false;

        // 生成只扫描二维码的配置
        public static ScanConfig createDefault() {

            // Returns a new config limited to QR codes, with every other field at its default.
            // types holds the shared qrTypes array itself, so writing into config.types also
            // changes ScanHelper.qrTypes.
            ScanConfig config = new ScanConfig();
            config.types = ScanHelper.qrTypes;
            return config;
        }

    }

    // 其他定制的扫描辅助数据
    public static interface ExtraData {

    }

   // 获得文本结果数据
   public static String textOf(Result result) {
       // A null Result gives an empty string rather than null.
       return result != null ? ScanHelper.stripBom(result.getText()) : "";
   }

   // 去掉文字中的UTF-8格式的BOM。如果原文以BOM开始的话。
   public static String stripBom(String text) {

      // 无效数据
      if(TextUtils.isEmpty(text)) {
         // Null and empty strings are returned as they are.
         return text;
      }

      // 没有包含BOM
      if(!text.startsWith("\ufeff")) {
         return text;
      }

      // Only one leading U+FEFF is removed: U+FEFF followed by "abc" becomes "abc", and a doubled
      // U+FEFF keeps one.
      return text.substring(1);
   }

    /**
     * These fields are static, so one value of each is shared by every user of ScanHelper and its
     * subclasses; they start as null and false.
     */
    protected static Handler workHandler = null;
    protected static Handler uiHandler   = null;
    protected static ExtraData listener = null;
    protected static boolean started = false;

    // 默认的扫描辅助数据
    public static ExtraData defaultExtra = new EmptyScanListener();
}
