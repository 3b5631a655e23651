/*
 * Builds and parses framed command packages made of a start byte, a command byte, a one- or
 * two-byte length, the payload and a one-byte checksum. valueOf decodes a frame from a receive
 * buffer and returns null while bytes are still missing. toBytes encodes a frame with the same
 * length and checksum rules, and a command of 0 marks a raw package whose data is sent unframed.
 * The start bytes and sUseFixedCRCResult are mutable statics shared by every package;
 * setNewPackageStart and setOldPackageStart switch the start bytes between two layouts. Reader
 * walks the payload high byte first with its own cursor, and the static push helpers write the
 * same encodings into caller buffers and return the next offset.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class DataPackage {
    /**
     * When true, toBytes writes FIXED_PACKAGE_CRC_RESULT instead of the computed checksum; valueOf
     * accepts that byte as a checksum whatever this flag holds.
     */
    public static boolean sUseFixedCRCResult = false;

    public static final byte FIXED_NDEF_INTENT_START = (byte) 0xAA;
    public static final byte FIXED_NDEF_INTENT_END = (byte) 0xBB;
    public static final byte FIXED_PACKAGE_CRC_RESULT = (byte) 0x88;

    /**
     * toBytes writes HOST_TO_DEVICE_DATA_START, while valueOf expects DEVICE_TO_HOST_DATA_START.
     * In the old layout (0xAA out, 0xBB in), a package's own bytes therefore do not decode with
     * valueOf.
     */
    public static byte HOST_TO_DEVICE_DATA_START;
    public static byte DEVICE_TO_HOST_DATA_START;
    static {
        setNewPackageStart();
    }

    public static void setNewPackageStart() {
        HOST_TO_DEVICE_DATA_START = 0x1F;
        DEVICE_TO_HOST_DATA_START = 0x1F;
    }

    public static void setOldPackageStart() {
        HOST_TO_DEVICE_DATA_START = FIXED_NDEF_INTENT_START;
        DEVICE_TO_HOST_DATA_START = FIXED_NDEF_INTENT_END;
    }

    /**
     * Only the outgoing start byte is checked.
     */
    public static boolean isNewPackageStart() {
        return HOST_TO_DEVICE_DATA_START == (byte) 0x1F;
    }

    /**
     * Decodes one frame that starts at offset. count is the end index of the valid bytes, so count
     * - offset is the number of bytes available. Returns null while the frame is incomplete so the
     * caller can wait for more bytes, and throws on a wrong start byte or checksum.
     */
    public static DataPackage valueOf(byte[] buffer, int offset, int count) throws InvalidObjectException {
        if (buffer[offset] != DEVICE_TO_HOST_DATA_START) {
            throw new InvalidObjectException("Package should start with 0x" + DzInteger.toHexString(DEVICE_TO_HOST_DATA_START));
        }
        byte cmd, crc;
        int length;
        byte[] data;
        if (count - offset < 4) {    // 最少长度为4，即 Start（1字节）+ Command（1字节）+ Length（1字节）+ CRC（1字节）
            return null;
        }
        // Two-byte length: the low six bits of the first byte are the high part and the next byte
        // is the low part, e.g. 0xC1 0x20 gives 0x120 = 288 payload bytes.
        if (DzInteger.toInteger(buffer[offset + 2]) >= 0xC0) {  // 等于/大于0xC0，说明EBV是2个字节的长度
            if (count - offset < 5) {    // 至少长度为5，即 Start（1字节）+ Command（1字节）+ Length（2字节）+ CRC（1字节）
                return null;
            }
            length = DzInteger.toInteger(buffer[offset + 3], buffer[offset + 2] & ~0xC0);
            if (count - offset < length + 5) {   // 长度不够，继续等
                return null;
            }
            cmd = buffer[offset + 1];
            data = null;
            if (length > 0) {
                data = Arrays.copyOfRange(buffer, offset + 4, offset + 4 + length);
            }
            crc = buffer[offset + length + 4];
            // The checksum is ~sum over command, length and payload, so summing those bytes
            // together with the checksum and complementing yields 0. E.g. command 0x01, length
            // 0x00, checksum 0xFE: the sum is 0xFF, whose complement is 0x00.
            if (crc != FIXED_PACKAGE_CRC_RESULT && calcCRC(buffer, offset + 1, offset + length + 4 + 1) != 0) {
                throw new InvalidObjectException("Package CRC error!");
            }
        } else {
            length = DzInteger.toInteger(buffer[offset + 2]);
            if (count - offset < length + 4) {   // 长度不够，继续等
                return null;
            }
            cmd = buffer[offset + 1];
            data = null;
            if (length > 0) {
                data = Arrays.copyOfRange(buffer, offset + 3, offset + 3 + length);
            }
            crc = buffer[offset + length + 3];
            if (crc != FIXED_PACKAGE_CRC_RESULT && calcCRC(buffer, offset + 1, offset + length + 3 + 1) != 0) {
                throw new InvalidObjectException("Package CRC error!");
            }
        }
        // An empty payload gets the shared empty array through the one-argument constructor.
        if (length <= 0) {
            return new DataPackage(cmd);
        } else {
            return new DataPackage(cmd, data);
        }
    }

    /**
     * Command-0 packages are raw: toBytes returns their data unframed, and getPackageLen returns
     * just its length. The array is stored as given.
     */
    public static DataPackage obtain(byte... datas) {
        return new DataPackage((byte) 0, datas);
    }

    public static DataPackage obtain(byte[] buffer, int count) {
        return obtain(buffer, 0, count);
    }

    /**
     * count is an end index; when the range covers the whole array, that array is used without
     * copying.
     */
    public static DataPackage obtain(byte[] buffer, int offset, int count) {
        if (offset == 0 && count == buffer.length) {
            return obtain(buffer);
        }
        byte[] newBuffer = new byte[count - offset];
        DzArrays.copyBytesRange(newBuffer, 0, buffer, offset, count);
        return obtain(newBuffer);
    }

    /**
     * The command goes into the first data byte, not mCMD, so the result is still raw, e.g. cmd
     * 0x05 with {0x10} gives data {0x05, 0x10}.
     */
    public static DataPackage obtain(byte cmd, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] newData = new byte[length + 1];
        newData[0] = cmd;
        if (length > 0) {
            DzArrays.copyBytes(newData, 1, data);
        }
        return new DataPackage((byte) 0, newData);
    }

    public static DataPackage obtain(byte keyCode, byte cmd, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] newData = new byte[length + 2];
        newData[0] = keyCode;
        newData[1] = cmd;
        if (length > 0) {
            DzArrays.copyBytes(newData, 2, data);
        }
        return new DataPackage((byte) 0, newData);
    }

    /**
     * Shared empty payload; packages built without data all refer to this one array.
     */
    public static final byte[] sDataNull = new byte[0];

    public final byte mCMD;
    public final byte[] mData;

    public DataPackage(byte cmd) {
        mCMD = cmd;
        mData = sDataNull;
    }

    public DataPackage(byte cmd, byte[] data) {
        mCMD = cmd;
        mData = data == null ? sDataNull : data;
    }

    /**
     * count is an end index; copies data[offset..count).
     */
    public DataPackage(byte cmd, byte[] data, int offset, int count) {
        mCMD = cmd;
        mData = new byte[count - offset];
        DzArrays.copyBytesRange(mData, 0, data, offset, count);
    }

    /**
     * Concatenates data1[offset1..count1) and data2[offset2..count2), each count being an end
     * index.
     */
    public DataPackage(byte cmd, byte[] data1, int offset1, int count1, byte[] data2, int offset2, int count2) {
        mCMD = cmd;
        int length1 = count1 - offset1;
        mData = new byte[count2 - offset2 + length1];
        DzArrays.copyBytesRange(mData, 0, data1, offset1, count1);
        DzArrays.copyBytesRange(mData, length1, data2, offset2, count2);
    }

    public DataPackage(byte cmd, byte data) {
        mCMD = cmd;
        mData = new byte[1];
        mData[0] = data;
    }

    public DataPackage(byte cmd, byte data1, byte data2) {
        mCMD = cmd;
        mData = new byte[2];
        mData[0] = data1;
        mData[1] = data2;
    }

    public DataPackage(byte cmd, byte data1, byte data2, byte data3) {
        mCMD = cmd;
        mData = new byte[3];
        mData[0] = data1;
        mData[1] = data2;
        mData[2] = data3;
    }

    public DataPackage(byte cmd, short value) {
        this(cmd, value, false);
    }

    /**
     * With ebv set, values of 0xC0 and above take two bytes with 0xC0 flagged in the first, as in
     * the frame length, e.g. 300 = 0x012C gives 0xC1 0x2C; smaller values take one byte. Without
     * ebv, the value takes two bytes, high byte first.
     */
    public DataPackage(byte cmd, short value, boolean ebv) {
        mCMD = cmd;
        if (ebv) {
            if (value >= 0xC0) {
                mData = new byte[2];
                mData[0] = (byte) (0xC0 | (value >>> 8));
                mData[1] = (byte) value;
            } else {
                mData = new byte[1];
                mData[0] = (byte) value;
            }
        } else {
            mData = new byte[2];
            mData[0] = (byte) (value >>> 8);
            mData[1] = (byte) value;
        }
    }

    public DataPackage(byte cmd, int value) {
        mCMD = cmd;
        mData = new byte[4];
        mData[0] = (byte) (value >>> 24);
        mData[1] = (byte) (value >>> 16);
        mData[2] = (byte) (value >>> 8);
        mData[3] = (byte) value;
    }

    /**
     * Inner class reading the enclosing package's mData. Each Reader has its own cursor from 0.
     * Pops that lack bytes return the default and leave the cursor alone, except where noted
     * below.
     */
    public class Reader {
        protected int offset = 0;

        public int getRemains() {
            return getDataLen() - offset;
        }

        public byte popByte() {
            return popByte((byte) 0);
        }

        public byte popByte(byte defValue) {
            if (offset < getDataLen()) {
                defValue = mData[offset++];
            }
            return defValue;
        }

        public short popShort() {
            return popShort((short) 0);
        }

        /**
         * Reads two bytes, high byte first; if only one byte remains, it returns that byte alone
         * and consumes it.
         */
        public short popShort(short defValue) {
            if (offset + 2 <= getDataLen()) {
                defValue = DzInteger.toShort(mData[offset + 1], mData[offset]);
                offset += 2;
            } else if (offset < getDataLen()) {
                defValue = DzInteger.toShort(mData[offset]);
                offset += 1;
            }
            return defValue;
        }

        public short popEBV() {
            return popEBV((short) 0);
        }

        /**
         * Reverses the EBV form: a first byte of 0xC0 or more with a second byte present gives
         * (first & 0x3F) << 8 | second, e.g. 0xC0 0xC0 gives 192. Otherwise the single byte is the
         * value, even when it is 0xC0 or more.
         */
        public short popEBV(short defValue) {
            if (offset < getDataLen()) {
                defValue = DzInteger.toShort(mData[offset]);
                if (defValue >= 0xC0 && offset + 2 <= getDataLen()) {
                    defValue = DzInteger.toShort(mData[offset + 1], defValue & ~0xC0);
                    offset += 2;
                } else {
                    offset += 1;
                }
            }
            return defValue;
        }

        public int popInteger() {
            return popInteger(0);
        }

        /**
         * Needs four bytes; with fewer, it returns defValue and consumes nothing.
         */
        public int popInteger(int defValue) {
            if (offset + 4 <= getDataLen()) {
                defValue = DzInteger.toInteger(mData[offset + 3], mData[offset + 2], mData[offset + 1], mData[offset]);
                offset += 4;
            }
            return defValue;
        }

        public String popString() {
            return popString(null);
        }

        /**
         * Returns "" rather than defValue when nothing remains or the result is null. The helper
         * advances valOffset, and that position becomes the new cursor.
         */
        public String popString(String defValue) {
            if (getRemains() <= 0) return "";

            DzInteger valOffset = new DzInteger(offset);
            String value = DzString.createStringWithTailZero(mData, valOffset, getDataLen(), defValue);
            offset = valOffset.value;
            return value == null ? "" : value;
        }

        public byte[] popByteArray() {
            return popByteArray(getRemains());
        }

        public byte[] popByteArray(int count) {
            // Returns null without moving the cursor if fewer than count bytes remain; a count of
            // 0 yields an empty array.
            if (count > getRemains()) return null;

            byte[] value = new byte[count];
            for (int i = 0; i < count; ++i) {
                value[i] = mData[offset + i];
            }
            offset += count;
            return value;
        }

        /**
         * 跳过字节数
         *
         * @param count 跳过的字节数
         */
        public void eatBytes(int count) {
            // Clamps the count so the cursor never passes the end.
            int leftCount = getRemains();
            if (count > leftCount) count = leftCount;
            offset += count;
        }

        public int[] popIntArray() {
            return popIntArray(getRemains());
        }

        /**
         * Makes one int per byte, not one per four bytes; same null rule as popByteArray.
         */
        public int[] popIntArray(int count) {
            if (count > getRemains()) return null;

            int[] value = new int[count];
            for (int i = 0; i < count; ++i) {
                value[i] = DzInteger.toInteger(mData[offset + i]);
            }
            offset += count;
            return value;
        }
    }

    public Reader getReader() {
        return new Reader();
    }

    public int getDataLen() {
        return mData.length;
    }

    /**
     * A framed package is start + command + one or two length bytes + payload + checksum, e.g. 3
     * payload bytes give 7 and 0xC0 give 197.
     */
    public int getPackageLen() {
        int dataLen = getDataLen();
        if (mCMD == 0) return dataLen;
        if (dataLen >= 0xC0) {
            return 1 + 1 + 2 + dataLen + 1;
        } else {
            return 1 + 1 + 1 + dataLen + 1;
        }
    }

    /**
     * 封装一个数据包，格式为：
     * <p>
     * 数据起始标志：1字节（0x1F）
     * 命令字：1字节
     * 数据长度：1或2字节（当数据长度小于0xC0，发送1字节长度；若数据长度大于等于0xC0，先发送大于等于0xC0的 1 字节长度，再发送数据长度的低 8 位）
     * 命令数据
     * CRC：1字节（命令字、长度、数据的总和取反）
     *
     * @return 封装后的数据包
     */
    public byte[] toBytes() {
        // Raw package: returns mData itself.
        if (mCMD == 0) return mData;

        int len = 0;
        byte[] buffer = new byte[getPackageLen()];

        buffer[len++] = HOST_TO_DEVICE_DATA_START;     // 设置数据起始标志
        buffer[len++] = mCMD;                          // 拷贝命令字

        int dataLen = getDataLen();
        if (dataLen >= 0xC0) {
            // Same two-byte layout valueOf reads; only lengths up to MAX_EBV_VALUE decode back
            // unchanged.
            buffer[len++] = (byte) (0xC0 | (dataLen >>> 8));  // 设置命令数据长度高字节
            buffer[len++] = (byte) dataLen;                   // 设置命令数据长度低字节
            DzArrays.copyBytesRange(buffer, len, mData, 0, dataLen);    // 拷贝命令数据
            len += dataLen;
            if (sUseFixedCRCResult) {   // 用固定结果代替 CRC 校验
                buffer[len] = FIXED_PACKAGE_CRC_RESULT;     // 设置固定位作为 CRC 校验结果
            } else {
                // The checksum covers buffer[1..len): command, length bytes and payload, but not
                // the start byte.
                buffer[len] = calcCRC(buffer, 1, len);      // 设置 CRC 校验结果
            }
        } else {
            buffer[len++] = (byte) dataLen;       // 设置命令数据长度
            DzArrays.copyBytesRange(buffer, len, mData, 0, dataLen);    // 拷贝命令数据
            len += dataLen;
            if (sUseFixedCRCResult) {   // 用固定结果代替 CRC 校验
                buffer[len] = FIXED_PACKAGE_CRC_RESULT;     // 设置固定位作为 CRC 校验结果
            } else {
                buffer[len] = calcCRC(buffer, 1, len);      // 设置 CRC 校验结果
            }
        }
        return buffer;
    }

    /**
     * 计算CRC校验结果
     *
     * @param buffer 数据
     * @return 校验结果
     */
    public static byte calcCRC(byte[] buffer) {
        return calcCRC(buffer, 0, buffer.length);
    }

    /**
     * 计算CRC校验结果
     *
     * @param buffer     数据
     * @param start      起始位置
     * @param stopBefore 结束位置
     * @return 校验结果
     */
    public static byte calcCRC(byte[] buffer, int start, int stopBefore) {
        int sum = 0;
        for (int i = start; i < stopBefore; ++i) {
            sum += DzInteger.toInteger(buffer[i]);
        }
        return (byte) ~sum;
    }

    @Override
    public String toString() {
        return DzArrays.toHexStringAll(toBytes(), DzArrays.HexSeperator.WithOx);
    }

    /**
     * Each push writes at offset and returns the offset just past the written bytes, so calls
     * chain; multi-byte values go high byte first.
     */
    public static int push(byte[] buffer, int offset, byte value) {
        buffer[offset++] = value;
        return offset;
    }

    public static int push(byte[] buffer, int offset, short value) {
        buffer[offset++] = (byte) (value >>> 8);
        buffer[offset++] = (byte) value;
        return offset;
    }

    public static int push(byte[] buffer, int offset, int value) {
        buffer[offset++] = (byte) (value >>> 24);
        buffer[offset++] = (byte) (value >>> 16);
        buffer[offset++] = (byte) (value >>> 8);
        buffer[offset++] = (byte) value;
        return offset;
    }

    public static int push(byte[] buffer, int offset, byte[] data) {
        return push(buffer, offset, data, 0, data.length);
    }

    public static int push(byte[] buffer, int offset, byte[] data, int count) {
        return push(buffer, offset, data, 0, count);
    }

    /**
     * stopBefore is exclusive, so stopBefore - start bytes are written.
     */
    public static int push(byte[] buffer, int offset, byte[] data, int start, int stopBefore) {
        DzArrays.copyBytesRange(buffer, offset, data, start, stopBefore);
        return offset + (stopBefore - start);
    }

    /**
     * Largest value the two-byte EBV form holds: 14 bits, because the top two bits of the first
     * byte are the flag.
     */
    public static final int MAX_EBV_VALUE = 0x3FFF;

    public static int pushEBV(byte[] buffer, int offset, short value) {
        if (value >= 0xC0) {
            buffer[offset++] = (byte) (0xC0 | (value >>> 8));
            buffer[offset++] = (byte) value;
        } else {
            buffer[offset++] = (byte) value;
        }
        return offset;
    }

    /**
     * The int is narrowed to short before encoding.
     */
    public static int pushEBV(byte[] buffer, int offset, int len) {
        return pushEBV(buffer, offset, (short) len);
    }

    /**
     * Writes the UTF-8 bytes followed by a 0 terminator. If the encoding throws, nothing is
     * written and offset is returned unchanged.
     */
    public static int push(byte[] buffer, int offset, String value) {
        try {
            offset = push(buffer, offset, value.getBytes("UTF-8"));
            return push(buffer, offset, (byte) 0);
        } catch (UnsupportedEncodingException e) {
            return offset;
        }
    }
}
