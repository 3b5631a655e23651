/*
 * Decodes printer factory information from one or two byte frames into a FactoryInfo. parse
 * accepts Base64 text starting with "NT", decodes it and passes the bytes to parseFrames as the
 * only frame. parseFrames sorts frames by length and a leading ASCII "53" marker into a long frame
 * of 14 or more bytes and a short frame of 3 to 13 bytes. It reads fixed byte positions from the
 * long frame, then lets the short frame fill or override some fields.
 */
package printer.ble;

import android.util.Log;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.Base64;

public abstract class FactoryInfoParser {

    /**
     * Indexed by the low nibble of short-frame byte 3 to set labelGap and printSpeed; an index of
     * 6 or more falls back to 180.
     */
    protected static final short[] STEP_VALUES = new short[]{
            20, 60, 120, 180, 244, 514,
    };

    /**
     * Indexed by nibbles of short-frame bytes 3 and 4 for density and direction; any index outside
     * the table gives 0.
     */
    protected static final short[] DEFAULT_VALUES = new short[]{
    };

    // Hex text of bytes[from, to), written from the last byte to the first.
    public static String toReversedHex(byte[] bytes, int from, int to, boolean withPrefix) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        if (withPrefix) sb.append("");
        for (int i = to - 1; i >= from; i--) {
            sb.append(IntValue.byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static class FactoryInfo {

        public short cutterType;

        public short printSpeed;

        public short density;

        public short labelGap;

        public short direction;

        public String model;

        public char language;

        public int serialNumber;

        public byte sensorMode;
        public byte sensorFlag;
        public byte printMode;
        public byte printFlag;

        public static FactoryInfo parse(String data) {
            if (StringUtils.isEmpty(data)) return null;
            if (data.length() < 16) return null;

            if (data.charAt(0) == 'N' && data.charAt(1) == 'T') {
                try {
                    return parseFrames(Base64.getDecoder().decode(data), null);
                } catch (Throwable e) {
                    Log.i("", "DetongFactoryInfo.valueOf() exception!");
                }
            }
            return null;
        }

        // Either argument may hold the long frame (14 bytes or more) or the short frame (3 to 13 bytes);
        // both frames start with "53".
        public static FactoryInfo parseFrames(byte[] head, byte[] tail) {
            if (head == null && tail == null) return null;

            byte[] fi = null;

            byte[] altFi = null;
            byte[] shortFi = null;

            // The head is preferred as the long frame. If only the tail qualifies, the head
            // becomes the short-frame candidate; if neither does, both are still tried as short
            // frames.
            if (head != null && head.length >= 14 && head[0] == '5' && head[1] == '3') {
                fi = head;
                altFi = tail;
            } else if (tail != null && tail.length >= 14 && tail[0] == '5' && tail[1] == '3') {
                fi = tail;
                shortFi = head;
            } else {
                shortFi = head;
                altFi = tail;
            }

            // The first candidate with 3 to 13 bytes and the marker is kept; when none matches,
            // shortFi is cleared so the short-frame reads below are skipped.
            if (shortFi != null && shortFi.length >= 3 && shortFi.length < 14 && shortFi[0] == '5' && shortFi[1] == '3') {
            } else if (altFi != null && altFi.length >= 3 && altFi.length < 14 && altFi[0] == '5' && altFi[1] == '3') {
                shortFi = altFi;
            } else {
                shortFi = null;
            }

            if (fi == null && shortFi == null) return null;

            FactoryInfo result = new FactoryInfo();

            if (fi != null) {
                result.cutterType = IntValue.unsignedByteToShort(fi[2]);
                // Speed and gap are stored in units of 20, so a byte of 6 gives 120.
                result.printSpeed = (short) (IntValue.unsignedByteToShort(fi[3]) * 20);
                result.density = IntValue.unsignedByteToShort(fi[4]);
                result.labelGap = (short) (IntValue.unsignedByteToShort(fi[5]) * 20);
                result.direction = IntValue.unsignedByteToShort(fi[6]);
                // The model is the hex of bytes 10, 9, 8 and 7, in that order.
                result.model = toReversedHex(fi, 7, 11, false);
                result.language = (char) fi[11];
                result.serialNumber = IntValue.combineBytesToShort(fi[12], fi[13]);

                if (fi.length > 16) {
                    // Optional bytes 16 and 17 each split into a low-nibble mode and a high-nibble
                    // flag; 0x21 gives mode 1 and flag 2.
                    int v = fi[16] & 0xFF;
                    result.sensorMode = (byte) (v & 0x0F);
                    result.sensorFlag = (byte) (v >>> 4);
                }
                if (fi.length > 17) {
                    int v = fi[17] & 0xFF;
                    result.printMode = (byte) (v & 0x0F);
                    result.printFlag = (byte) (v >>> 4);
                }
            }

            if (shortFi != null) {

                // Serial number, gap, speed, density and direction come from the short frame only
                // when there is no long frame; the serial number is then the low nibble of byte 2.
                if (fi == null && shortFi.length > 2) {
                    result.serialNumber = (short) (shortFi[2] & 0x0F);
                }
                if (fi == null && shortFi.length > 4) {
                    int v1 = shortFi[3] & 0xFF;
                    // A byte 3 of 0x13 gives low nibble 3, so labelGap and printSpeed both become
                    // 180.
                    result.labelGap = (v1 & 0x0F) < STEP_VALUES.length ? STEP_VALUES[v1 & 0x0F] : 180;
                    result.printSpeed = result.labelGap;

                    result.density = (v1 >> 4 & 0x0F) < DEFAULT_VALUES.length ? DEFAULT_VALUES[v1 >> 4 & 0x0F] : 0;

                    int v2 = shortFi[4] & 0xFF;
                    result.direction = (v2 & 0x0F) < DEFAULT_VALUES.length ? DEFAULT_VALUES[v2 & 0x0F] : 0;
                }
                // Language and the sensor and print nibbles from bytes 5 to 7 override the long
                // frame's values even when both frames are present.
                if (shortFi.length > 5) {
                    result.language = (char) shortFi[5];
                }
                if (shortFi.length > 6) {
                    int v = shortFi[6] & 0xFF;
                    result.sensorMode = (byte) (v & 0x0F);
                    result.sensorFlag = (byte) (v >>> 4);
                }
                if (shortFi.length > 7) {
                    int v = shortFi[7] & 0xFF;
                    result.printMode = (byte) (v & 0x0F);
                    result.printFlag = (byte) (v >>> 4);
                }
            }

            return result;
        }
    }
}
