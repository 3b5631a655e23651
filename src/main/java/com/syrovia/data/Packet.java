/*
 * Builds, serializes and parses the framed binary packets, and reads typed values back out of a
 * packet's payload. A frame is a start byte, a command byte, a length in one or two bytes, the
 * payload and a check byte: toBytes writes that layout with txStartByte, and parse reads it back
 * expecting rxStartByte. The start bytes and omitChecksum are static, so every packet in the
 * process shares whichever marker mode was selected last. A command of zero marks raw data that
 * toBytes and getLength pass through without framing. PacketReader keeps a forward cursor over one
 * packet's data.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.io.InvalidObjectException;
import java.util.Arrays;

public class Packet
{
    /**
     * Adds the bytes as unsigned values and inverts the sum, keeping the low eight bits. Over
     * command, length and payload it yields the check byte; over the same range plus that check
     * byte it yields 0, which is how parse verifies a frame. Example: command 0x01 with no data
     * sums to 1, so the check byte is 0xFE; 0x01 + 0x00 + 0xFE = 0xFF, which inverts to 0x00.
     */
    public static byte checksum(byte[] data, int start, int end)
    {
        int sum = 0;
        for (int i = start; i < end; ++i)
        {
            sum += IntValue.unsignedByteValue(data[i]);
        }
        return (byte) ~sum;
    }

    /**
     * Written as the first byte of every framed packet by toBytes.
     */
    public static byte txStartByte = (byte) 0x1F;
    /**
     * The first byte that PackageReader and parse require on incoming frames; it differs from
     * txStartByte only in the 0xAA/0xBB mode.
     */
    public static byte rxStartByte = (byte) 0x1F;
    /**
     * When set, toBytes writes the fixed byte 0x88 in place of the check byte; parse accepts that
     * byte as an alternative to a valid checksum whatever this flag holds.
     */
    public static boolean omitChecksum = false;
    /**
     * Looks at txStartByte alone.
     */
    public static boolean isDefaultMarker() { return txStartByte == (byte) 0x1F; };

    /**
     * Start byte of the packaging in use: 0x1F for the new packaging, 0xAA (to the printer) and
     * 0xBB (from the printer) for the old one.
     */
    public static byte startChar = txStartByte;
    public static boolean newPackageMode = false;

    /**
     * Keeps startChar in step with the markers, unlike useDefaultMarkers and useAltMarkers, which
     * leave startChar unchanged.
     */
    public static void useNewStartChar()
    {
        startChar = txStartByte = rxStartByte = (byte) 0x1F;
    }

    public static void useOldStartChar()
    {
        startChar = txStartByte = (byte) 0xAA;
        rxStartByte = (byte) 0xBB;
    }

    /**
     * Writes value as an EBV (one byte below 0xC0, else 0xC0|high then low) at index and returns
     * the index after it.
     */
    public static int writeValue(byte[] buffer, int index, int value)
    {
        if (value < 0xC0)
        {
            buffer[index++] = (byte) value;
        }
        else
        {
            // The two-byte form keeps six high bits beside the 0xC0 marker plus eight low bits, so
            // only values up to 0x3FFF read back unchanged; for example 300 (0x12C) becomes 0xC1
            // 0x2C.
            buffer[index++] = (byte) (0xC0 | (value >>> 8));
            buffer[index++] = (byte) (value & 0xFF);
        }
        return index;
    }

    public static int writeShort(byte[] buffer, int index, short value)
    {
        return writeValue(buffer, index, value);
    }

    public final byte command;
    /**
     * The array given to the two-argument constructor is kept as is, not copied, so later changes
     * to it show up here.
     */
    public final byte[] data;
    public static final byte[] EMPTY = {};

    public Packet(byte command)
    {
        this.command = command;
        this.data = EMPTY;
    }

    public Packet(byte command, byte[] data)
    {
        this.command = command;
        this.data = data != null ? data : EMPTY;
    }

    /**
     * Copies data from dataStart up to, but not including, dataEnd into a new array.
     */
    public Packet(byte command, byte[] data, int dataStart, int dataEnd)
    {
        this.command = command;
        this.data = new byte[dataEnd - dataStart];
        DzArrays.copyBytesRange(this.data, 0, data, dataStart, dataEnd);
    }

    /**
     * Concatenates two ranges, with the second placed right after the first.
     */
    public Packet(byte command, byte[] data1, int start1, int end1, byte[] data2, int start2, int end2)
    {
        this.command = command;
        this.data = new byte[end1 - start1 + end2 - start2];
        DzArrays.copyBytesRange(this.data, 0, data1, start1, end1);
        DzArrays.copyBytesRange(this.data, end1 - start1, data2, start2, end2);
    }

    public Packet(byte command, byte value)
    {
        this.command = command;
        this.data = new byte[1];
        this.data[0] = value;
    }

    public Packet(byte command, byte value1, byte value2)
    {
        this.command = command;
        this.data = new byte[2];
        this.data[0] = value1;
        this.data[1] = value2;
    }

    public Packet(byte command, byte value1, byte value2, byte value3)
    {
        this.command = command;
        this.data = new byte[3];
        this.data[0] = value1;
        this.data[1] = value2;
        this.data[2] = value3;
    }

    /**
     * compressed picks the one- or two-byte encoding that writeValue uses; otherwise the value
     * always takes two bytes, high byte first.
     */
    public Packet(byte command, short value, boolean compressed)
    {
        this.command = command;

        if (compressed)
        {
            if (value >= 0xC0)
            {
                this.data = new byte[2];
                this.data[0] = (byte) (0xC0 | (value >>> 8));
                this.data[1] = (byte) (value & 0xFF);
            }
            else
            {
                this.data = new byte[1];
                this.data[0] = (byte) (value & 0xFF);
            }
        }
        else
        {
            this.data = new byte[2];
            this.data[0] = (byte) (value >>> 8);
            this.data[1] = (byte) (value & 0xFF);
        }
    }

    /**
     * Four bytes, most significant first.
     */
    public Packet(byte command, int value)
    {
        this.command = command;
        this.data = new byte[4];
        this.data[0] = (byte) (value >>> 24);
        this.data[1] = (byte) ((value >>> 16) & 0xFF);
        this.data[2] = (byte) ((value >>> 8) & 0xFF);
        this.data[3] = (byte) (value & 0xFF);
    }

    /**
     * Command zero makes the packet raw: toBytes returns these bytes unchanged, with no start
     * byte, length or check byte.
     */
    public static Packet fromData(byte... data)
    {
        return new Packet((byte) 0, data);
    }

    public static Packet fromBytes(byte[] data, int length)
    {
        return fromRange(data, 0, length);
    }

    public static Packet fromRange(byte[] data, int start, int end)
    {
        // When the range covers the whole array, the array itself is wrapped rather than copied.
        if (start == 0 && end == data.length)
            return fromData(data);

        byte[] packetData = new byte[end - start];
        DzArrays.copyBytesRange(packetData, 0, data, start, end);
        return fromData(packetData);
    }

    /**
     * Returns null while the buffer is too short for a whole frame. Throws InvalidObjectException
     * when the first byte is not rxStartByte or the check fails. Otherwise returns the packet with
     * its payload copied out. Bytes after the frame's end are ignored.
     */
    public static Packet parse(byte[] buffer, int start, int end) throws InvalidObjectException
    {
        if (buffer[start] != rxStartByte)
            throw new InvalidObjectException("Package should start with 0x" + IntValue.byteToHex(rxStartByte));

        int length = end - start;
        // Start, command, one length byte and the check byte make the smallest possible frame.
        if (length < 4)
            return null;

        // A length byte of 0xC0 or more starts the two-byte form, whose frame is one byte longer:
        // 0xC1 0x2C means 300 data bytes and a 305-byte frame.
        if (IntValue.unsignedByteValue(buffer[start + 2]) >= 0xC0)
        {
            if (length < 5)
                return null;
            int dataLength = IntValue.combineByteAndInt(buffer[start + 3], ~0xC0 & IntValue.unsignedByteValue(buffer[start + 2]));
            if (length < 5 + dataLength)
                return null;

            // The check byte sits right after the data; the checksum runs over command, length
            // bytes, data and check byte, and must come out as 0.
            if (buffer[start + 4 + dataLength] == (byte) 0x88 || checksum(buffer, start + 1, start + 5 + dataLength) == 0)
            {
                if (dataLength > 0)
                    return new Packet(buffer[start + 1], Arrays.copyOfRange(buffer, start + 4, start + 4 + dataLength));
                else
                    return new Packet(buffer[start + 1]);
            }

            throw new InvalidObjectException("Package CRC error!");
        }
        else
        {
            int dataLength = IntValue.unsignedByteValue(buffer[start + 2]);
            if (length < 4 + dataLength)
                return null;

            if (buffer[start + 3 + dataLength] == (byte) 0x88 || checksum(buffer, start + 1, start + 4 + dataLength) == 0)
            {
                if (dataLength > 0)
                    return new Packet(buffer[start + 1], Arrays.copyOfRange(buffer, start + 3, start + 3 + dataLength));
                else
                    return new Packet(buffer[start + 1]);
            }

            throw new InvalidObjectException("Package CRC error!");
        }
    }

    public int getDataLength()
    {
        return this.data.length;
    }

    /**
     * Matches the size of toBytes: the raw data for command zero, otherwise data plus start,
     * command, check and one or two length bytes (191 data bytes give 195; 192 give 197).
     */
    public int getLength()
    {
        int dataLength = getDataLength();

        if (this.command == 0)
            return dataLength;
        else if (dataLength >= 0xC0)
            return dataLength + 5;
        else
            return dataLength + 4;
    }

    public PacketReader newReader()
    {
        return new PacketReader();
    }

    /**
     * Each OrDefault method returns its default without moving when it cannot read its value
     * (readInt needs four bytes; the short readers make do with one), while readBytes and
     * readUnsignedBytes return null in that case.
     */
    public class PacketReader
    {
        protected int position;

        public PacketReader()
        {
            this.position = 0;
        }

        public int remaining()
        {
            return getDataLength() - this.position;
        }

        public byte readByte()
        {
            return readByteOrDefault(((byte) 0));
        }

        public byte readByteOrDefault(byte defaultValue)
        {
            if (this.position < getDataLength())
            {
                defaultValue = Packet.this.data[this.position];
                this.position++;
            }

            return defaultValue;
        }

        public byte[] readAllBytes()
        {
            return readBytes(remaining());
        }

        public byte[] readBytes(int length)
        {
            if (length > remaining())
                return null;

            byte[] data = new byte[length];
            for (int i = 0; i < length; ++i)
            {
                data[i] = Packet.this.data[this.position + i];
            }
            this.position += length;
            return data;
        }

        public short readShort()
        {
            return readShortOrDefault(((short) 0));
        }

        public short readShortOrDefault(short defaultValue)
        {
            if (this.position < getDataLength())
            {
                defaultValue = IntValue.unsignedByteToShort(Packet.this.data[this.position]);
                // A first byte of 0xC0 or more starts a two-byte value as writeValue writes it; if
                // the second byte is missing, the marker byte itself is returned and only one byte
                // is consumed.
                if (defaultValue >= 0xC0 && this.position + 2 <= getDataLength())
                {
                    defaultValue = IntValue.combineByteAndIntToShort(Packet.this.data[this.position + 1], defaultValue & ~0xC0);
                    this.position += 2;
                }
                else
                {
                    this.position++;
                }
            }

            return defaultValue;
        }

        public int[] readAllUnsigned()
        {
            return readUnsignedBytes(remaining());
        }

        public int[] readUnsignedBytes(int length)
        {
            if (length > remaining())
                return null;

            int[] data = new int[length];
            for (int i = 0; i < length; ++i)
            {
                data[i] = IntValue.unsignedByteValue(Packet.this.data[this.position + i]);
            }
            this.position += length;
            return data;
        }

        public int readInt()
        {
            return readIntOrDefault(0);
        }

        public int readIntOrDefault(int defaultValue)
        {
            if (this.position + 4 <= getDataLength())
            {
                defaultValue = IntValue.combineBytes4(
                        Packet.this.data[this.position + 3],
                        Packet.this.data[this.position + 2],
                        Packet.this.data[this.position + 1],
                        Packet.this.data[this.position]);
                this.position += 4;
            }

            return defaultValue;
        }

        public short readShortLE()
        {
            return readShortLEOrDefault(((short) 0));
        }

        public short readShortLEOrDefault(short defaultValue)
        {
            // Falls back to a single unsigned byte when only one remains.
            if (this.position + 2 <= getDataLength())
            {
                defaultValue = IntValue.combineBytesToShort(Packet.this.data[this.position + 1], Packet.this.data[this.position]);
                this.position += 2;
            }
            else if (this.position < getDataLength())
            {
                defaultValue = IntValue.unsignedByteToShort(Packet.this.data[this.position]);
                this.position++;
            }

            return defaultValue;
        }

        public String readString()
        {
            return readStringWithCharset(null);
        }

        /**
         * The decoder advances the IntValue cursor past what it consumed, and that position is
         * copied back; an empty remainder or a null result both give an empty string.
         */
        public String readStringWithCharset(String charset)
        {
            if (remaining() <= 0)
                return "";

            IntValue position = new IntValue(this.position);
            String result = StringUtils.decodeBytesFrom(Packet.this.data, position, getDataLength(), charset);
            this.position = position.value;
            return result != null ? result : "";
        }
    };

    /**
     * Returns the data array itself for command zero; otherwise it builds a new frame on each call
     * from the current static txStartByte and omitChecksum.
     */
    public byte[] toBytes()
    {
        if (this.command == 0)
            return this.data;

        byte[] packet = new byte[getLength()];
        int dataLength = getDataLength();

        packet[0] = txStartByte;
        packet[1] = this.command;
        if (dataLength >= 0xC0)
        {
            packet[2] = (byte) (0xC0 | (dataLength >>> 8));
            packet[3] = (byte) (dataLength & 0xFF);
            DzArrays.copyBytesRange(packet, 4, this.data, 0, dataLength);
            if (omitChecksum)
                packet[4 + dataLength] = (byte) 0x88;
            else
                packet[4 + dataLength] = checksum(packet, 1, 4 + dataLength);
        }
        else
        {
            packet[2] = (byte) dataLength;
            DzArrays.copyBytesRange(packet, 3, this.data, 0, dataLength);
            if (omitChecksum)
                packet[3 + dataLength] = (byte) 0x88;
            else
                packet[3 + dataLength] = checksum(packet, 1, 3 + dataLength);
        }

        return packet;
    }

    @Override
    public String toString()
    {
        return DzArrays.toHexStringAll(toBytes(), DzArrays.HexSeperator.WithOx);
    }

    public static void useDefaultMarkers()
    {
        txStartByte = (byte) 0x1F;
        rxStartByte = (byte) 0x1F;
    }

    public static void useAltMarkers()
    {
        txStartByte = (byte) 0xAA;
        rxStartByte = (byte) 0xBB;
    }

    /**
     * Same layout as writeValue; returns the index after the bytes written.
     */
    public static int writeLengthShort(byte[] buffer, int position, short length)
    {
        if (length >= 0xC0)
        {
            buffer[position++] = (byte) (0xC0 | (length >>> 8));
            buffer[position++] = (byte) (length & 0xFF);
        }
        else
        {
            buffer[position++] = (byte) length;
        }

        return position;
    }

    public static int writeLength(byte[] buffer, int position, int length)
    {
        return writeLengthShort(buffer, position, (short) length);
    }
}
