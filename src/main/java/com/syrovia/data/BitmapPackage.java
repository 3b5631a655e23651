/*
 * Turns an Android bitmap into a list of printer command packets, one row of one-bit dots at a
 * time. applySettings reads a Bundle of options, resets the counters and queues setup commands,
 * and printBitmap then rotates the image, places it across the print width, queues the width and
 * height commands and builds a BandSource. The BandSource thresholds the pixels band by band and
 * hands each row to writeRow, where writeRowData merges repeated rows and blank rows into one
 * pending run held in lineAction, pendingRows and lineData. flushRun and feedRows emit that run,
 * choosing between a plain, run-length or bit-coded form when compression is on, while updateStats
 * tracks dot counts. finishPrint closes the last run, adds the bottom margin and logs totals, and
 * callers read the packets through getBand or getBufferList.
 */
package com.syrovia.data;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import app.resources.StringResourceIds;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.common.BitUtils;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.PrinterInfoProvider;

public class BitmapPackage {

    //
    // Class configurations
    //

    public static final DzLogger LOG = DzLogger.getLogger("DzPrinter.BitmapPackage");

    // 通过配置DzPrinter_support_super_bitmap，启用或关闭压缩。
    public static boolean superBitmapSupported = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_support_super_bitmap, true);

    /**
     * Applies the print effects to a label bitmap: anti-color inverts each pixel's colour (alpha
     * kept), horizontal flip mirrors it left to right. Returns the source when neither is set.
     */
    public static Bitmap applyEffects(Bitmap bitmap, boolean antiColor, boolean horFlip) {
        // Null input and the no-effect case return the very same object, so when the result equals
        // the source, recycling one recycles both.
        if (bitmap == null || (!antiColor && !horFlip)) {
            return bitmap;
        }
        // The copy is always ARGB_8888 whatever the source config, so the alpha channel survives
        // the colour inversion.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        android.graphics.Paint paint = new android.graphics.Paint();
        if (antiColor) {
            // Each colour channel becomes 255 minus itself and alpha passes through; a pixel (30,
            // 200, 255) with alpha 128 becomes (225, 55, 0) with alpha 128.
            paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0}));
        }
        if (horFlip) {
            // Scaling by -1 around x = width/2 maps x to width - x, so drawing at 0,0 afterwards
            // still fills the bitmap exactly; with width 100 a pixel at x 10 lands at 90.
            canvas.scale(-1, 1, bitmap.getWidth() / 2f, 0);
        }
        // The paint carries the filter and the canvas carries the flip, so one draw applies both
        // effects when both flags are set.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * None means no page is open and rows are refused; Line means pendingRows blank rows wait to
     * be fed; Print means lineData waits to be sent pendingRows times.
     */
    protected enum LineAction {
        None, Line, Print
    }

    /**
     * 游程压缩编码缓冲区。编码规则：
     * 1. 连续2～63个相同字节，编成2个字节：第1个字节为0xC0与重复次数的或，第2个字节为被重复的值；
     * 2. 超过63个的部分，每63个编成0xFF和被重复的值；
     * 3. 单个字节的值大于0xC0时，前面加转义字节0xC1。
     */
    protected static class RunLengthBuffer {

        /**
         * Holds the encoded row; encode keeps its output no longer than the input, so it fits
         * whenever the input is at most the constructor's length.
         */
        public final byte[] data;

        // The next writing index
        public int length;

        /**
         * Set by encode to the input length; appendRun fails rather than pass it, so a row that
         * would not shrink makes encode return false and the caller falls back to another form.
         */
        protected int limit;

        /**
         * The argument is the longest row this buffer will be asked to encode.
         */
        public RunLengthBuffer(int length) {
            data = new byte[length + 2];
        }

        /**
         * 对指定一段内存地址，进行游程编码。
         * @param buffer 被编码的内存地址；
         * @param length 被编码的内存长度。
         * @return 是否编码成功。
         */
        public boolean encode(byte[] buffer, int length) {
            // Null or empty input fails at once; otherwise the write index restarts at 0, so each
            // call replaces the previous encoding.
            if (buffer != null && length > 0) {
                limit = length;
                this.length = 0;
            } else {
                return false;
            }

            // repeats counts extra copies beyond the first, which is why each run is appended with
            // repeats + 1.
            int repeats = 0;
            byte repeatedBy = buffer[0];
            // Example: input 00 00 00 C5 07 gives C3 00 for the three zeros, C1 C5 for the escaped
            // single value and 07 alone, five bytes in all, which just fits the limit of 5.
            for (int i = 1; i < length; ++i) {
                if (buffer[i] == repeatedBy) {
                    repeats++;
                } else {
                    if (!appendRun(repeatedBy, repeats + 1))
                        return false;
                    repeats = 0;
                    repeatedBy = buffer[i];
                }
            }

            // The last run is only written after the loop ends; a one-byte input skips the loop
            // and is appended as a run of 1.
            return appendRun(repeatedBy, repeats + 1);
        }

        /**
         * Every branch checks for room before writing, so a failure never moves length past limit
         * and the false result aborts encode.
         */
        protected boolean appendRun(byte value, int repeats) {
            // 每63个相同字节编成0xFF和被重复的值
            for (; repeats >= 63; repeats -= 63) {
                // 0xFF equals 0xC0 with a count of 63, so each full chunk is the ordinary two-byte
                // form; a run of 130 gives two FF pairs and then C4 for the remaining 4.
                if (length + 2 > limit)
                    return false;

                data[length++] = (byte) 0xFF;
                data[length++] = value;
            }

            if (repeats != 0) {
                // After the loop only 0 to 62 copies remain; counts of 2 to 62 take the two-byte
                // form, so a pair costs the same as two literal bytes.
                if (repeats != 1) {
                    if (length + 2 > limit)
                        return false;

                    data[length++] = (byte) (0xC0 | repeats);
                    data[length++] = value;
                } else {
                    // 当重复值的单个字节需要转义时
                    if ((value & 0xFF) > 0xC0) {
                        // Values 0xC1 to 0xFF would read as a count byte, so they are prefixed
                        // with 0xC1, a count of one, and cost two bytes.
                        if (length + 2 > limit)
                            return false;

                        data[length++] = (byte) 0xC1;
                    } else {
                        if (length + 1 > limit)
                            return false;
                    }

                    data[length++] = value;
                }
            }

            return true;
        }

    }

    /**
     * All kinds of encoded byte array
     */
    protected static abstract class BitCoder {

        /**
         * Packed codes for one row; reset allocates two spare bytes because the split cases of the
         * encoders also write into the byte after the current one.
         */
        public byte[] data;

        /**
         * Byte budget for one row; an encoder fails as soon as its codes need more than capacity *
         * 8 bits.
         */
        protected int capacity;

        /**
         * Counts codes written, not bits; getByteCount multiplies it by getCodeBits.
         */
        protected int bitCount;

        public abstract int getCodeBits();

        /**
         * Rounds up to whole bytes: seven five-bit codes are 35 bits, giving 5 bytes.
         */
        public int getByteCount() {
            return (bitCount * getCodeBits() + 7) / 8;
        }

        public int getBitCount() {
            return bitCount;
        }

        /**
         * A fresh zeroed array is needed each row because the encoders OR codes into the bytes
         * instead of assigning them.
         */
        public void reset(int byteCount) {
            capacity = byteCount;
            bitCount = 0;
            data = new byte[byteCount + 2];
        }
    }

    /**
     * 四位游程压缩编码缓冲区。每个码的最高位为像素值，其余位为长度表的下标。
     */
    protected static class FourBitCoder extends BitCoder {

        protected static final short[] lengthTable = new short[] {};

        @Override
        public int getCodeBits() {
            return 4;
        }

        /**
         * Appends the codes for one run of length pixels; initialBuffer sets the top bit (8), and
         * the run is split greedily into table lengths starting from the last entry, stepping down
         * one entry at a time or, for 4 pixels or fewer left, jumping to index length - 1.
         */
        public boolean encodeFour(boolean initialBuffer, int length) {
            // The start byte is derived from codes already written, so successive runs continue
            // the same stream: after three codes (12 bits) the next code goes into the low nibble
            // of byte 1.
            int byteIndex = bitCount * 4 / 8;
            int lengthIndex = lengthTable.length - 1;
            while (length > 0) {
                short codeLength = lengthTable[lengthIndex];
                if (length < codeLength) {
                    lengthIndex = length <= 4 ? length - 1 : lengthIndex - 1;
                    continue;
                }

                length -= codeLength;
                int code = (initialBuffer ? 8 : 0) | lengthIndex;
                bitCount++;

                // The check runs after bitCount grows but before the write, so the failing code is
                // counted but never stored; updateCoders then drops this coder for the rest of the
                // row.
                if (bitCount * 4 > capacity * 8)
                    return false;

                // Odd counts fill the high nibble of the current byte and even counts fill the low
                // nibble and move to the next byte.
                if ((bitCount & 1) != 0) {
                    data[byteIndex] |= (code << 4);
                } else {
                    data[byteIndex++] |= code;
                }
            }
            return true;
        }

    }

    /**
     * 五位游程压缩编码缓冲区。
     */
    protected static class FiveBitCoder extends BitCoder {

        protected static final short[] lengthTable = new short[] {};

        @Override
        public int getCodeBits() {
            return 5;
        }

        /**
         * Same greedy split as the four-bit coder, with the colour in bit 16 and the direct jump
         * used for 12 pixels or fewer.
         */
        public boolean encodeFive(boolean initialBuffer, int length) {
            // Codes already written set the start byte, so the stream continues across runs: after
            // two codes (10 bits) writing resumes in byte 1.
            int byteIndex = bitCount * 5 / 8;
            int lengthIndex = lengthTable.length - 1;
            while (length > 0) {
                short codeLength = lengthTable[lengthIndex];
                if (length < codeLength) {
                    lengthIndex = length <= 12 ? length - 1 : lengthIndex - 1;
                    continue;
                }

                length -= codeLength;
                int code = (initialBuffer ? 16 : 0) | lengthIndex;
                bitCount++;

                if (bitCount * 5 > capacity * 8)
                    return false;

                // Eight five-bit codes fill exactly 40 bits, five bytes, so the layout repeats
                // every eight codes; for the second code, value 10110 puts 101 into the low three
                // bits of byte 0 and 10 into the top two bits of byte 1.
                switch (bitCount & 7) {
                    case 0:
                        data[byteIndex++] |= code;
                        break;
                    case 1:
                        data[byteIndex] |= (code << 3);
                        break;
                    case 2:
                        data[byteIndex++] |= (code >>> 2);
                        data[byteIndex] |= (code & 3) << 6;
                        break;
                    case 3:
                        data[byteIndex] |= (code << 1);
                        break;
                    case 4:
                        data[byteIndex++] |= (code >>> 4);
                        data[byteIndex] |= (code & 0xF) << 4;
                        break;
                    case 5:
                        data[byteIndex++] |= (code >>> 1);
                        data[byteIndex] |= (code & 1) << 7;
                        break;
                    case 6:
                        data[byteIndex] |= (code << 2);
                        break;
                    case 7:
                        data[byteIndex++] |= (code >>> 3);
                        data[byteIndex] |= (code & 7) << 5;
                        break;
                }
            }
            return true;
        }

    }

    /**
     * 六位游程压缩编码缓冲区。
     */
    protected static class SixBitCoder extends BitCoder {

        protected static final short[] lengthTable = new short[] {};

        @Override
        public int getCodeBits() {
            return 6;
        }

        /**
         * Same greedy split again, with the colour in bit 32 and the direct jump used for 20
         * pixels or fewer.
         */
        public boolean encodeSix(boolean initialBuffer, int length) {
            // After three six-bit codes (18 bits) the start byte is 2, so the fourth code lands in
            // the low six bits of byte 2.
            int byteIndex = bitCount * 6 / 8;
            int lengthIndex = lengthTable.length - 1;
            while (length > 0) {
                short codeLength = lengthTable[lengthIndex];
                if (length < codeLength) {
                    lengthIndex = length <= 20 ? length - 1 : lengthIndex - 1;
                    continue;
                }

                length -= codeLength;
                int code = (initialBuffer ? 32 : 0) | lengthIndex;
                bitCount++;

                if (bitCount * 6 > capacity * 8)
                    return false;

                // Four six-bit codes fill exactly three bytes, so the layout repeats every four
                // codes; the second code splits 2 bits into byte 0 and 4 bits into the top of byte
                // 1.
                switch (bitCount & 3) {
                    case 0:
                        data[byteIndex++] |= code;
                        break;
                    case 1:
                        data[byteIndex] |= (code << 2);
                        break;
                    case 2:
                        data[byteIndex++] |= (code >>> 4);
                        data[byteIndex] |= (code & 0xF) << 4;
                        break;
                    case 3:
                        data[byteIndex++] |= (code >>> 2);
                        data[byteIndex] |= (code & 3) << 6;
                        break;
                }
            }
            return true;
        }

    }

    /**
     * Content of a horizontal band
     */
    protected class BandSource implements PacketSource {

        /**
         * Pixel budget per band: with a width of 384 the first band takes 1000000 / 384 + 1 = 2605
         * rows and later bands 1000000 / 1152 + 1 = 869 rows.
         */
        final int MAX_BAND_UNITS = 1000000;

        /**
         * Width of the rotated bitmap, used as the row stride when reading pixels.
         */
        int bandScale;
        /**
         * currentRow is the next source row to threshold and totalRows the source height; the band
         * is complete when they meet.
         */
        int totalRows, currentRow;
        /**
         * Running page-wide statistics; printBand resets the outer fields for each band, so these
         * keep the page values and are copied back before the last finishPrint.
         */
        int bandMaxSf, bandMinSf, bandMaxLE;
        /**
         * offsetX is the first source column read and startColumn the first dot column it lands on
         * in the output row.
         */
        int offsetX, startColumn;
        /**
         * Number of source columns copied into each row.
         */
        int width;

        Bitmap bitmap;

        /**
         * Set only when the bitmap is a copy made by printBitmap, so the caller's own bitmap is
         * never recycled here.
         */
        boolean recycleBitmap;

        /**
         * 每个带存放的命令表
         */
        PacketBuffer.PacketList bandBuffer;

        /**
         * 当前读取位置的命令包
         */
        PacketBuffer.LinkedPacketBuffer cursor;

        /**
         * bandBuffer starts as the list that applySettings and printBitmap have already filled, so
         * the setup commands come before any band, and reading starts at its head.
         */
        BandSource(Bitmap srcBitmap, boolean recycle, int offX, int firstRow, int srcWidth, int rows, int startCol, int numCols) {
            bitmap = srcBitmap;
            recycleBitmap = recycle;

            offsetX = offX;
            currentRow = firstRow;
            bandScale = srcWidth;
            totalRows = rows;
            startColumn = startCol;
            width = numCols;

            // printBand later replaces the outer buffer with a fresh list per band and links each
            // one onto this list.
            bandBuffer = buffer;
            cursor = bandBuffer.getHead();
        }

        @Override
        public boolean isExhausted() {
            return cursor == bandBuffer.getHead();
        }

        @Override
        public PacketBuffer readChunk(int chunkSize) {
            // With no packet queued, the next band is built synchronously; null means the page is
            // finished or nothing could be read.
            if (cursor == null) {
                if (!printBand(false) || cursor == null)
                    return null;
            }

            // 当前命令包放不进一个块
            if (cursor.getSize() > chunkSize) return null;

            PacketBuffer chunk;

            // 多个命令包可合并到一个块中
            if (cursor.getNext() != null && cursor.getSize() + cursor.getNext().getSize() <= chunkSize) {
                // Packets are copied into one new chunk until writeRaw refuses one; the loop then
                // stops with cursor still on that packet, so it starts the next chunk.
                chunk = new PacketBuffer(chunkSize);
                while (cursor != null) {
                    if (!chunk.writeRaw(cursor.getBuffer(), cursor.getSize())) {
                        break;
                    }

                    cursor = cursor.getNext();
                }

                return chunk;
            } else {
                // A packet that fills a chunk alone is returned as is, without copying.
                chunk = cursor;
                cursor = cursor.getNext();
            }

            return chunk;
        }

        @Override
        public boolean rewind() {
            // Moves back to the start of the whole list so it can be read again; false only when
            // the list has no packets.
            cursor = bandBuffer.getHead();
            return cursor != null;
        }

        @Override
        public int getCurrentSize() {
            // Builds the next band on demand, the same way readChunk does; 0 means nothing more to
            // send.
            if (cursor == null) {
                if (!printBand(false) || cursor == null)
                    return 0;
            }

            return cursor.getSize();
        }

        @Override
        public boolean isEmpty() {
            // Empty only when nothing is queued and the page is finished, since finishPrint is
            // what sets lineAction to None.
            return cursor == null && isStopped();
        }

        boolean isStopped() {
            // lineAction is None before applySettings and after finishPrint.
            return lineAction == LineAction.None;
        }

        /**
         * print bitmap in horizontal band
         */
        boolean printBand(boolean isFirst) {
            // Returns false once the page is finished, which is what ends the loop in
            // getBufferList.
            if (isStopped())
                return false;

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("BitmapBandPackage.printBand() start. currentRow = %d", currentRow));
            }

            // Resets the per-band statistics so each band's 0x25 packet carries only its own
            // values, and clears prevLineData so the first row of a band is never XOR-coded
            // against the previous band.
            recentSizeSum = recentSizeIndex = 0;
            maxSfDots = maxLEDots = minSfDots = 0;
            prevLineData = null;

            // 每个带存放一个命令表
            buffer = new PacketBuffer.PacketList();

            // The + 1 keeps at least one row per band even when the width alone exceeds the
            // budget.
            int bandRows = isFirst ? MAX_BAND_UNITS / bandScale : MAX_BAND_UNITS / (bandScale * 3);
            ++bandRows;

            // The final band is clamped to the rows left in the source.
            if (currentRow + bandRows > totalRows) {
                bandRows = totalRows - currentRow;
            }

            // last band or not
            boolean isLast = currentRow + bandRows >= totalRows;

            // get bitmap pixels of this band
            int[] pixels = new int[bandScale * bandRows];
            // Reads whole rows from currentRow with stride bandScale, so each band row starts at
            // bandScale * row in the array.
            bitmap.getPixels(pixels, 0, bandScale, 0, currentRow, bandScale, bandRows);

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("BitmapBandPackage.printBand() after printBitmap.getPixels()"));
            }

            // The != acts as an exclusive or: with threshold 192 a pixel of luminance 100 becomes
            // a dot, unless antiColor is set, which turns the light pixels into dots instead.
            for (int pixelRow = 0; pixelRow < bandRows; ++pixelRow) {
                // A new zeroed array per row is needed because writeRowData may keep the array as
                // lineData for later comparison; reusing one would overwrite the pending run.
                byte[] rowBuffer = new byte[bytesPerLine];
                // Skips offsetX source columns at the start of each row.
                int pixelBase = bandScale * pixelRow + offsetX;
                for (int pixelCol = 0; pixelCol < width; ++pixelCol) {
                    int luminance = DzBitmap.colorLuminance(pixels[pixelBase + pixelCol]);
                    if (luminance < threshold != antiColor) {
                        // Dots are packed most significant bit first: dot column 10 sets bit 0x20
                        // of byte 1.
                        int bit = startColumn + pixelCol;
                        rowBuffer[bit >>> 3] |= (byte) (128 >>> (bit & 7));
                    }
                }
                // Rows go into the band's own list through the outer buffer field, which this
                // method has just replaced.
                writeRow(rowBuffer);
            }

            // set new current row, first non-print row
            currentRow += bandRows;

            // set new band print start head
            PacketBuffer.LinkedPacketBuffer packet = new PacketBuffer.LinkedPacketBuffer(8);
            // These locals hide the fields of the same name; the this. references below refer to
            // the fields.
            int bandMaxSf = maxSfDots;
            int bandMaxLE = maxLEDots;

            // High byte then low byte of each value; 300 becomes 0x01 0x2C.
            byte[] command = {ByteUtils.byte1OfInt(bandMaxSf), ByteUtils.byte0OfInt(bandMaxSf), ByteUtils.byte1OfInt(bandMaxLE), ByteUtils.byte0OfInt(bandMaxLE)};
            // Sent with code 0x25 in an eight-byte packet.
            packet.writeCommandBytes((byte) 0x25, command, 4);
            // This packet is linked on before the band's rows, which are appended further down, so
            // the statistics precede the rows they describe; if every earlier packet has been
            // read, reading resumes here.
            if (bandBuffer.append(packet) && cursor == null) {
                cursor = packet;
            }

            // Folds the band values into the page-wide maxima.
            if (this.bandMaxSf < maxSfDots) {
                this.bandMaxSf = maxSfDots;
            }
            if (this.bandMaxLE < maxLEDots) {
                this.bandMaxLE = maxLEDots;
            }

            // Zero means not yet set, so the page minimum keeps the smallest non-zero value seen
            // in any band.
            if (this.bandMinSf > 0) {
                if (minSfDots > 0 && this.bandMinSf > minSfDots) {
                    this.bandMinSf = minSfDots;
                }
            } else {
                this.bandMinSf = minSfDots;
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("BitmapBandPackage.printBand() end. bandRows = %d", bandRows));
                LOG.debug(String.format("BitmapBandPackage.printBand()  BitmapPackage.this.mBuffer.totalLength() = %d", BitmapPackage.this.buffer.totalSize()));
                LOG.debug(String.format("BitmapBandPackage.printBand()    BitmapPackage.this.mMaxLEDots = %d", BitmapPackage.this.maxLEDots));
                LOG.debug(String.format("BitmapBandPackage.printBand()                  this.mMaxLEDots = %d", this.bandMaxLE));
            }

            // Copies the page totals back before finishPrint so its log shows the whole page;
            // finishPrint also sets lineAction to None, which stops every later call.
            if (isLast) {
                maxSfDots = this.bandMaxSf;
                maxLEDots = this.bandMaxLE;
                minSfDots = this.bandMinSf;
                finishPrint();
                if (recycleBitmap)
                    bitmap.recycle();
                bitmap = null;
            } else {
                // Each band must end on complete commands, so the pending run is emitted now and a
                // fresh blank run of zero rows starts; a run of equal rows across a band edge is
                // therefore sent as two commands.
                switch (lineAction) {
                    case Line:
                        feedRows(pendingRows);
                        break;
                    case Print:
                        flushRun();
                        break;
                    default:
                        break;
                }
                lineAction = LineAction.Line;
                pendingRows = 0;

                // The no-argument Handler needs a Looper on the calling thread; the next band is
                // scheduled after 10 ms, but readChunk, getCurrentSize or getBufferList may build
                // it earlier.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        printBand(false);
                    }
                }, 10);
            }

            // If every earlier packet has been read, reading continues at this band's first packet
            // once it is linked on.
            if (cursor == null) {
                cursor = buffer.getHead();
            }
            bandBuffer.appendAll(buffer);

            if (LOG.isDebugEnabled() && isLast) {
                LOG.debug(String.format("BitmapBandPackage.printBand() finished. this.mBuffer.totalLength() = %d", bandBuffer.totalSize()));
            }

            return true;
        }

    }

    /**
     * Runs the four-, five- and six-bit coders side by side on one row and returns the one the
     * enabled flags and byte counts favour; a coder that overflows drops out for that row.
     */
    protected static class CodeSelector {

        protected final FourBitCoder fourBitCoder;

        protected final FiveBitCoder fiveBitCoder;

        protected final SixBitCoder sixBitCoder;

        /**
         * Keeps only the bits that switch the coders: 0x8000 for four bits, 0x10 for five and 0x20
         * for six.
         */
        public final int mask;

        /**
         * Per-row copy of mask, cleared bit by bit as coders overflow their budget.
         */
        protected int flags;

        /**
         * The coders get their buffers on each row through resetCoders, sized to that row.
         */
        public CodeSelector(int bitFlags, int length) {
            mask = bitFlags & 0x8030;

            fourBitCoder = new FourBitCoder();
            fiveBitCoder = new FiveBitCoder();
            sixBitCoder = new SixBitCoder();
        }

        /**
         * XORs the current row into prevData in place, so set bits mark dots that changed since
         * the previous row; 0xF0 then 0xF8 gives 0x08. prevData is overwritten.
         */
        public BitCoder xorAndSelect(byte[] prevData, int prevSize, byte[] currData, int currSize) {
            int i;
            // Rows are treated as zero padded: beyond prevSize the current bytes are copied
            // unchanged, beyond currSize the previous bytes stay, and the longer of the two
            // lengths is coded.
            if (prevSize >= currSize) {
                for (i = 0; i < currSize; ++i)
                    prevData[i] ^= currData[i];
            } else {
                for (i = 0; i < prevSize; ++i)
                    prevData[i] ^= currData[i];
                DzArrays.copyBytesRange(prevData, prevSize, currData, prevSize, currSize);
                prevSize = currSize;
            }

            return selectEncoding(prevData, prevSize);
        }

        /**
         * Scans bits most significant first as alternating runs starting with white; a row
         * beginning with a dot produces no white code, and a trailing white run is never coded.
         * Example: 0x3C codes white 2 and black 4 only.
         */
        public BitCoder selectEncoding(byte[] buffer, int length) {
            resetCoders(length);

            // the length of continuous white/black pixels
            int pixelCount = 0;

            // indicate whether set bits in buffer are being counted
            boolean inBlack = false;

            int pixelByte, pixelBit;

            for (pixelByte = 0; pixelByte < length; ++pixelByte) {
                for (pixelBit = 128; pixelBit != 0; pixelBit = pixelBit >>> 1) {
                    if ((buffer[pixelByte] & pixelBit) != 0) {
                        if (!inBlack) {
                            // Null means every enabled coder has overflowed, so no coded form is
                            // shorter than the row.
                            if (!updateCoders(false, pixelCount))
                                return null; // src buffer length exceeds
                            inBlack = true;
                            pixelCount = 1;
                        } else {
                            pixelCount++;
                        }
                    } else if (inBlack) {
                        if (!updateCoders(true, pixelCount))
                            return null; // src buffer length exceeds
                        inBlack = false;
                        pixelCount = 1;
                    } else {
                        pixelCount++;
                    }
                }
            }

            if (inBlack) {
                if (!updateCoders(true, pixelCount))
                    return null;
            }

            // Four bits wins unless disabled or larger than an enabled five- or six-bit result;
            // otherwise six wins unless disabled or larger than an enabled five-bit result. With
            // sizes 20, 18 and 18, the six-bit coder is returned, since ties between five and six
            // go to six.
            if ((flags & 0x8000) == 0 || ((flags & 0x10) != 0 && fourBitCoder.getByteCount() > fiveBitCoder.getByteCount())
                    || ((flags & 0x20) != 0 && fourBitCoder.getByteCount() > sixBitCoder.getByteCount())) {
                if ((flags & 0x20) == 0 || (flags & 0x10) != 0 && sixBitCoder.getByteCount() > fiveBitCoder.getByteCount()) {
                    if ((flags & 0x10) != 0)
                        return fiveBitCoder;
                    else
                        return null;
                } else {
                    return sixBitCoder;
                }
            } else {
                return fourBitCoder;
            }
        }

        /**
         * Each enabled coder encodes the same run; one that overflows is disabled while the others
         * continue, and false is returned only when none are left.
         */
        protected boolean updateCoders(boolean initialBuffer, int length) {
            if ((flags & 0x8000) != 0) {
                if (!fourBitCoder.encodeFour(initialBuffer, length)) {
                    flags &= ~0x8000;
                }
            }

            if ((flags & 0x10) != 0) {
                if (!fiveBitCoder.encodeFive(initialBuffer, length)) {
                    flags &= ~0x10;
                }
            }

            if ((flags & 0x20) != 0) {
                if (!sixBitCoder.encodeSix(initialBuffer, length)) {
                    flags &= ~0x20;
                }
            }

            return flags != 0;
        }

        /**
         * Only enabled coders get fresh buffers, each with a budget equal to the row length, so a
         * coded row is never longer than the raw bytes.
         */
        protected void resetCoders(int length) {
            flags = mask;
            if ((flags & 0x8000) != 0) {
                fourBitCoder.reset(length);
            }

            if ((flags & 0x10) != 0) {
                fiveBitCoder.reset(length);
            }

            if ((flags & 0x20) != 0) {
                sixBitCoder.reset(length);
            }
        }

    }

    //
    // Members
    //

    public final boolean supportsExtended = Packet.isDefaultMarker();

    /**
     * Public and per instance, so it can be switched off before printing; printBitmap and flushRun
     * both read it.
     */
    public boolean compressionEnabled = superBitmapSupported && supportsExtended;

    /**
     * Current target of sendCommand; applySettings creates it and printBand swaps in a new one per
     * band, all of them linked in order onto the band's list.
     */
    protected PacketBuffer.PacketList buffer;

    /**
     * Null until printBitmap runs.
     */
    protected BandSource band;

    protected final BluetoothUtils.PrinterOptions printerInfo;

    protected final PrinterInfoProvider.PrinterParam printerConfig;

    /**
     * Compared with 16 and 303 throughout to choose between command forms.
     */
    protected final short printerModel;

    /**
     * Feature bits read here: 0x80 allows run-length rows, 0x8000, 0x10 and 0x20 the bit coders,
     * 0x0600 the default alignment and 0x4000 an extra 180 degree turn.
     */
    protected final int printerFeatures;

    protected final int printerDpi;

    protected final int printerWidthDots;

    /**
     * Last row sent, kept for XOR coding; cleared by feedRows and printBand so XOR never spans a
     * paper feed or a band start.
     */
    protected byte[] prevLineData;

    protected int prevLineLength;

    // 最近约3毫米内各行的点数
    protected int[] recentLineSizes;

    /**
     * Running sum of the window and the next slot to overwrite.
     */
    protected int recentSizeSum, recentSizeIndex;

    /**
     * Row of the current Print run; writeRowData keeps the array itself.
     */
    protected byte[] lineData;

    /**
     * Bytes up to and including the last non-zero byte of lineData.
     */
    protected int lineLength;

    protected LineAction lineAction;

    /**
     * Rows in the current run: blank rows in Line, copies of lineData in Print.
     */
    protected int pendingRows;

    /**
     * Default of 48 bytes until printBitmap sets it from the print width.
     */
    protected int bytesPerLine = 6 * 8;

    /**
     * sumRows counts fed blank rows and sumPrints rows sent in the plain form.
     */
    protected int sumRows, sumPrints;

    /**
     * Bit 0x200 splits the width difference evenly, bit 0x400 leaves the left side uncut;
     * printBitmap reads only these two.
     */
    protected int alignment = 0x0000;

    protected boolean antiColor;

    protected DzBitmap.Direction direction = DzBitmap.Direction.Normal;

    /**
     * In dots, after conversion in applySettings.
     */
    protected int horizontalOffset = 0;

    /**
     * applySettings folds any positive value into topMarginPx, so only zero or negative values
     * reach printBitmap.
     */
    protected int verticalOffset = 0;

    protected int leftMarginPx, rightMarginPx, topMarginPx, bottomMarginPx;

    /**
     * Pixels with luminance below this become dots.
     */
    protected int threshold = 192;

    /**
     * Set from HOR_FLIP; printBitmap then passes the image through DzBitmap.flip before rotation.
     */
    protected boolean preprocessBitmap;

    /**
     * Null when the printer lacks bit 0x80 or compression is off.
     */
    protected RunLengthBuffer runBuffer;

    /**
     * The primary codes rows directly and the secondary codes the XOR with the previous row; they
     * must be separate because flushRun reads both results after running both.
     */
    protected CodeSelector primarySelector, secondarySelector;

    /**
     * Most dots in any single row.
     */
    protected int maxSfDots = 0;

    /**
     * Highest moving average of dots per row over the recent-row window.
     */
    protected int maxLEDots = 0;

    /**
     * Fewest dots in any non-blank row; 0 means none recorded yet.
     */
    protected int minSfDots = 0;

    /**
     * Dots summed over all rows, repeated rows included.
     */
    protected int totalDots = 0;

    /**
     * Rows sent in each compressed form: A, C and E are direct four-, five- and six-bit codes, B,
     * D and F the same after XOR.
     */
    protected int sumRleRows = 0;

    protected int sumCodeARows, sumCodeBRows, sumCodeCRows, sumCodeDRows, sumCodeERows, sumCodeFRows;

    protected int sumRepeats = 0;

    protected int savedRleDots = 0;

    /**
     * Each adds plain-form size minus chosen size per row command, counted in bytes.
     */
    protected int savedCodeADots, savedCodeBDots, savedCodeCDots, savedCodeDDots, savedCodeEDots, savedCodeFDots;

    /**
     * lineAction starts as None, so rows are refused until applySettings opens a page.
     */
    public BitmapPackage(BluetoothUtils.PrinterOptions printerInfo, PrinterInfoProvider.PrinterParam printerConfig) {
        this.printerInfo = printerInfo;
        this.printerConfig = printerConfig;
        printerModel = printerInfo.subtype;
        printerFeatures = printerConfig.softwareFlags;
        printerDpi = printerConfig.printerDPI;
        printerWidthDots = printerConfig.printerWidth;
        lineAction = LineAction.None;
    }

    /**
     * Old printer stack (DzPrinter): the same encoder, set up from the PrinterCapability and
     * IDzPrinter2.PrinterParam that stack keeps.
     */
    public BitmapPackage(PrinterCapability capability, IDzPrinter2.PrinterParam p) {
        // Copies each field of the other stack's PrinterParam into
        // PrinterInfoProvider.PrinterParam, passing 0 for its last two arguments.
        this(toOptions(capability), new PrinterInfoProvider.PrinterParam(p.deviceType, p.deviceName, p.deviceVersion,
                p.softwareVersion, p.deviceAddress, p.deviceAddrType, p.printerDPI, p.printerWidth, p.printDarkness,
                p.printDarknessLevel, p.darknessCount, p.darknessMinSuggested, p.printSpeed, p.printSpeedLevel,
                p.speedCount, p.gapType, p.gapLength, p.motorMode, p.autoPowerOffMins, p.language, p.supportedGapTypes,
                p.supportedMotorModes, p.supportedLanguages, p.manufacturer, p.seriesName, p.devIntName,
                p.peripheralFlags, p.hardwareFlags, p.softwareFlags, p.attributeFlags, p.upgradeCRC, 0, 0));
    }

    /**
     * Only these eight fields are mapped; the remaining option fields keep their defaults.
     */
    protected static BluetoothUtils.PrinterOptions toOptions(PrinterCapability capability) {
        BluetoothUtils.PrinterOptions options = new BluetoothUtils.PrinterOptions();
        options.rank = capability.FactoryID;
        options.subtype = capability.Command;
        options.name = capability.Trade;
        options.printerType = capability.Bluetooth;
        options.pairingPin = capability.BondPassword;
        options.flags = capability.AttributeFlags;
        options.dpi = capability.DPI;
        options.width = capability.Width;
        return options;
    }

    /**
     * Same as printBitmapWithOptions.
     */
    public boolean print(Bitmap b, Bundle bundle) {
        return printBitmapWithOptions(b, bundle);
    }

    /**
     * All bands of the page as one buffer list for the old stack, or null when nothing was built.
     */
    public PackageBuffer.PackageBufferList getBufferList() {
        // Builds every remaining band synchronously until printBand returns false, then copies all
        // packets from the head, including any already read through getBand.
        if (band == null) return null;
        while (band.printBand(false)) ;
        PackageBuffer.PackageBufferList list = new PackageBuffer.PackageBufferList();
        for (PacketBuffer.LinkedPacketBuffer p = band.bandBuffer.getHead(); p != null; p = p.getNext()) {
            list.push(p.getBuffer(), p.getSize());
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * All rows sent as dot data, whichever form carried them.
     */
    protected int getTotalPrints() {
        return sumPrints + sumRleRows + sumCodeARows + sumCodeBRows + sumCodeCRows + sumCodeDRows + sumCodeERows + sumCodeFRows;
    }

    /**
     * In Line the bottom margin merges with pending blank rows into one feed; in Print the run is
     * sent first. With no page open it returns false and queues nothing.
     */
    protected boolean finishPrint() {
        switch (lineAction) {
            case Line:
                feedRows(pendingRows + bottomMarginPx);
                break;
            case Print:
                flushRun();
                feedRows(bottomMarginPx);
                break;
            default:
                return false;
        }
        lineAction = LineAction.None;

        switch (printerModel) {
            case 16:
                sendRaw(new byte[]{});
                break;
            case 303:
                sendRaw(new byte[]{});
                break;
            default:
                sendCommand1((byte) 0x28);
                break;
        }

        // Every row either fed or printed: 100 fed and 400 printed rows give 500.
        int imageLines = sumRows + getTotalPrints();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Line  Bytes  : " + bytesPerLine);
            LOG.debug("Image Lines  : " + imageLines);
            if (antiColor) {
                LOG.debug("Anti  Color  : YES");
            }
            LOG.debug("Buffer Count : " + buffer.countPackets());
            LOG.debug(" MaxSfDots   : " + maxSfDots);
            LOG.debug(" MaxLEDots   : " + maxLEDots);
            LOG.debug(" MinSfDots   : " + minSfDots);
            LOG.debug(" TotalDots   : " + totalDots);
            LOG.debug(" =============");
            LOG.debug(" SumLines    : " + sumRows);
            LOG.debug(" SumPrints   : " + sumPrints);
            if (supportsExtended) {
                LOG.debug("" + sumRleRows);
                LOG.debug("" + sumCodeARows);
                LOG.debug("" + sumCodeBRows);
                LOG.debug("" + sumCodeCRows);
                LOG.debug("" + sumCodeDRows);
                LOG.debug("" + sumCodeERows);
                LOG.debug("" + sumCodeFRows);
                LOG.debug(" SumRepeats  : " + sumRepeats);
                LOG.debug(" =============");
                LOG.debug("" + savedRleDots);
                LOG.debug("" + savedCodeADots);
                LOG.debug("" + savedCodeBDots);
                LOG.debug("" + savedCodeCDots);
                LOG.debug("" + savedCodeDDots);
                LOG.debug("" + savedCodeEDots);
                LOG.debug("" + savedCodeFDots);
            }
        }

        int totalBytes = buffer.totalSize();
        LOG.info(" Total Bytes : " + totalBytes);
        // Raw size assumes every line carries bytesPerLine bytes: 48 bytes by 500 lines is 24000,
        // so 6000 queued bytes log a zip percent of 25.00%.
        int imageBytes = bytesPerLine * imageLines;
        LOG.info(String.format(" Dot Percent : %.2f%%", totalDots * 100.0 / (imageBytes * 8)));
        LOG.info(" Image Bytes : " + imageBytes);
        LOG.info(String.format(" Zip Percent : %.2f%%", totalBytes * 100.0 / imageBytes));

        LOG.info("End   BitmapPackage");

        return true;
    }

    public PacketSource getBand() {
        return band == null ? null : band;
    }

    /**
     * Line simply grows the blank run; Print sends its run first; None refuses.
     */
    protected boolean addBlankRows(int rows) {
        switch (lineAction) {
            case Line:
                pendingRows += rows;
                return true;
            case Print:
                flushRun();
                break;
            default:
                return false;
        }

        // Clearing lineData means the next row cannot match the run just sent.
        lineData = null;
        lineLength = 0;
        pendingRows = rows;

        lineAction = LineAction.Line;

        return true;
    }

    /**
     * Order matters: flip, rotate and convert, free the intermediate, place the image, queue width
     * and height, set up the coders and build the first band.
     */
    protected boolean printBitmap(Bitmap b) {
        if (b == null) return false;

        Bitmap src = b;

        if (preprocessBitmap) {
            src = DzBitmap.flip(b, 0);
            if (src == null)
                return false;
        }

        Bitmap bitmap = DzBitmap.rotateAndConvert(src, direction, Bitmap.Config.ARGB_8888);
        if (bitmap == null)
            return false;

        // The intermediate is recycled only when it is neither the caller's bitmap nor the result.
        if (src != b && src != bitmap)
            src.recycle();

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // Width needed including both margins, compared with the printer width below.
        int width = srcWidth + leftMarginPx + rightMarginPx;
        int printWidth = printerWidthDots;
        int offsetX, srcOffsetX, realWidth;
        int widthDiff = width - printWidth;
        // Too wide: widthDiff dots are cut. With 400 source dots on 384 and no margins, 0x200
        // prints columns 8 to 391, 0x400 columns 0 to 383 and the default columns 16 to 399.
        if (widthDiff > 0) {
            if ((alignment & 0x200) != 0) {
                widthDiff /= 2;
            } else if ((alignment & 0x400) != 0) {
                widthDiff = 0;
            }
            offsetX = leftMarginPx - widthDiff + horizontalOffset;
            // A negative start becomes skipped source columns and the image starts at dot 0.
            if (offsetX >= 0) {
                srcOffsetX = 0;
            } else {
                srcOffsetX = -offsetX;
                offsetX = 0;
            }
            // The clamps keep the start inside the printer width and the copied width inside both
            // the printer and the source.
            offsetX = Math.min(offsetX, printWidth);
            srcOffsetX = Math.min(srcOffsetX, srcWidth);
            realWidth = Math.min(printWidth - offsetX, srcWidth - srcOffsetX);
        } else {
            // Image fits: printWidth shrinks to the space the alignment needs, capped at the
            // printer width, so rows carry fewer bytes; a 200-dot image with no margins or offset
            // gives 200.
            int alignedWidth;
            if ((alignment & 0x200) != 0) {
                alignedWidth = width + Math.abs(horizontalOffset) * 2;
            } else if ((alignment & 0x400) == 0) {
                alignedWidth = width - horizontalOffset;
            } else {
                alignedWidth = width + horizontalOffset;
            }
            int overflow = alignedWidth - printerWidthDots;
            printWidth = Math.max(Math.min(alignedWidth, printerWidthDots), 0);
            // For each alignment this sets the first dot column and the end used to cap realWidth,
            // clamped to between 0 and srcWidth; the source is always read from its first column
            // here.
            if (horizontalOffset >= 0) {
                int endX;
                if ((alignment & 0x200) != 0) {
                    widthDiff /= 2;
                    offsetX = leftMarginPx + horizontalOffset * 2 - (overflow > 0 ? overflow / 2 : 0);
                    endX = rightMarginPx + srcWidth - widthDiff;
                } else if ((alignment & 0x400) == 0) {
                    offsetX = leftMarginPx;
                    endX = rightMarginPx + srcWidth;
                } else {
                    offsetX = leftMarginPx + horizontalOffset;
                    endX = rightMarginPx + srcWidth - widthDiff;
                }
                offsetX = Math.min(offsetX, printerWidthDots);
                realWidth = Math.max(Math.min(endX - horizontalOffset, srcWidth), 0);
                srcOffsetX = 0;
            } else {
                // Negative offset: source columns before -(baseX + offset) are skipped through
                // srcOffsetX and the start column is kept between 0 and leftMarginPx.
                int startX, endX, baseX;
                if ((alignment & 0x200) != 0) {
                    widthDiff /= 2;
                    startX = leftMarginPx - widthDiff + horizontalOffset;
                    endX = srcWidth + leftMarginPx - widthDiff + horizontalOffset;
                    baseX = leftMarginPx - widthDiff;
                } else if ((alignment & 0x400) != 0) {
                    baseX = leftMarginPx;
                    startX = baseX + horizontalOffset;
                    endX = srcWidth + baseX + horizontalOffset;
                } else {
                    startX = leftMarginPx - widthDiff + horizontalOffset;
                    endX = srcWidth + leftMarginPx - widthDiff + horizontalOffset;
                    baseX = leftMarginPx - widthDiff;
                }
                offsetX = Math.max(Math.min(startX, leftMarginPx), 0);
                realWidth = Math.max(Math.min(endX, srcWidth), 0);
                srcOffsetX = Math.min(Math.max(-(baseX + horizontalOffset), 0), srcWidth);
            }
        }

        // Rounds up to whole bytes: 384 gives 48, 200 gives 25 and 201 gives 26.
        bytesPerLine = (printWidth + 7) / 8;

        switch (printerModel) {
            case 303: {
                // 如果图片宽度小于纸张宽度，则需要让图片位于中间
                BluetoothUtils.PrinterOptions po = printerInfo;
                int xx = (po.width - printWidth) / 2;
                if (xx > 0) {
                    // Half the spare width divided by dpi / 25.4, plus 150, capped at 255 to fit
                    // one byte: 576 and 384 at 203 dpi give 96, then 12, then 162.
                    xx = (int) (xx / (po.dpi / 25.4)) + 150;
                    sendRaw(new byte[]{0x1A, 0x37, ByteUtils.byte0OfInt(xx > 255 ? 255 : xx)});
                }
                break;
            }
            default:
                // Other models receive bytesPerLine as a big-endian length with code 0x27.
                sendCommandWithLength((byte) 0x27, (short) bytesPerLine, true);
                break;
        }

        // A negative vertical offset drops that many top rows, so the height shrinks by it: 400
        // rows, margins 8 and 8, offset -20 give 396.
        int imageHeight = Math.min(verticalOffset, 0) + srcHeight + topMarginPx + bottomMarginPx;
        switch (printerModel) {
            case 16:
                // Model 16 takes 0xC0 followed by the height's high and low bytes.
                sendCommand4((byte) 0x26, (byte) 0xC0, ByteUtils.byte1OfInt(imageHeight), ByteUtils.byte0OfInt(imageHeight));
                break;
            case 303:
                break;
            default:
                sendCommandWithLength((byte) 0x26, (short) imageHeight, true);
                break;
        }

        // rle compression
        runBuffer = (printerFeatures & 0x80) != 0 && compressionEnabled ? new RunLengthBuffer(bytesPerLine) : null;

        // Only a flag value of 0 reaches default; every other combination builds a selector when
        // compression is on, and the selector itself decides which coders to run.
        switch (printerFeatures & 0x8030) {
            case 0x8030:
            case 0x0030:
            case 0x8010:
                primarySelector = compressionEnabled ? new CodeSelector(printerFeatures, bytesPerLine) : null;
                break;
            case 0x8020:
            case 0x0020:
                primarySelector = compressionEnabled ? new CodeSelector(printerFeatures, bytesPerLine) : null;
                break;
            case 0x8000:
            case 0x0010:
                primarySelector = compressionEnabled ? new CodeSelector(printerFeatures, bytesPerLine) : null;
                break;
            default:
                primarySelector = null;
                break;
        }
        // The XOR selector exists only alongside the direct one.
        secondarySelector = primarySelector != null ? new CodeSelector(printerFeatures, bytesPerLine) : null;

        // A negative vertical offset becomes the first source row, and bitmap != b marks a copy
        // this class may recycle.
        band = new BandSource(bitmap, bitmap != b, srcOffsetX, Math.max(-verticalOffset, 0), srcWidth, srcHeight, offsetX, realWidth);

        // The first band is built at once with the larger row budget; later bands come on demand
        // or from the Handler.
        return band.printBand(true);
    }

    public boolean printBitmapWithOptions(Bitmap b, Bundle bundle) {
        // applySettings must come first: it creates buffer and sets lineAction to Line, which
        // printBitmap and writeRowData depend on.
        applySettings(bundle);

        return printBitmap(b);
    }

    protected boolean writeRow(byte[] rowData) {
        // One row at a time, as BandSource supplies them.
        return writeRowData(rowData, 1);
    }

    protected boolean writeRowData(byte[] rowData, int rows) {
        if (lineAction == LineAction.None)
            return false;

        // Trailing zero bytes are trimmed: 00 0F 00 00 gives size 2; leading zeros stay here and
        // flushRun turns them into an offset.
        int size = Math.min(rowData.length, bytesPerLine);
        for (--size; size >= 0 && rowData[size] == 0; --size) ;

        // An all-blank row joins or starts a blank run.
        if (size < 0) {
            return addBlankRows(rows);
        }

        ++size;

        switch (lineAction) {
            case Line:
                // Pending blank rows are fed first so they stay above this row.
                feedRows(pendingRows);
                break;
            case Print:
                // Rows are compared by content because each row arrives in a new array; an equal
                // row only lengthens the run.
                if (lineLength == size && DzArrays.equalsBytesRange(lineData, rowData, 0, size)) {
                    pendingRows += rows;
                    return true;
                }
                // flush what is remained in last call
                flushRun();
                break;
            default:
                return false;
        }

        // The array is kept by reference, so the caller must not refill it afterwards.
        lineData = rowData;
        lineLength = size;
        pendingRows = rows;

        lineAction = LineAction.Print;

        return true;
    }

    /**
     * Blank rows still count: updateStats pushes zero-dot rows into the moving average.
     */
    protected void feedRows(int rows) {
        if (rows <= 0) return;

        // Zero dots only lower the moving average, so the maxima never grow here.
        updateStats(0, rows);
        sumRows += rows;

        switch (printerModel) {
            case 16:
            case 303: {
                // These models feed at most 255 rows per command: 600 rows send 255, 255 and 90.
                for (; rows >= 255; rows -= 255) {
                    sendCommand(Packet.fromData((byte) 0x1B, (byte) 0x4A, (byte) 0xFF));
                }
                if (rows > 0)
                    sendCommand(Packet.fromData((byte) 0x1B, (byte) 0x4A, (byte) rows));
                break;
            }
            default: {
                // 走纸空白行
                for (; rows > 16383; rows -= 16384) {
                    // The count field holds rows - 1, so 16383 feeds 16384 rows; 20000 rows send
                    // one such command and then 3616 in one more.
                    sendCommandWithLength((byte) 0x22, (short) 16383, true);
                }
                if (rows > 0) {
                    // With extended support, runs of 255 rows or fewer use the three-byte form
                    // with the plain count instead.
                    if (supportsExtended && rows <= 0xFF)
                        sendCommand(Packet.fromData((byte) 0x1B, (byte) 0x4A, (byte) rows));
                    else
                        sendCommandWithLength((byte) 0x22, (short) (rows - 1), true);
                }
                break;
            }
        }

        // A feed breaks the row chain, so the next row is not XOR-coded against one above the gap.
        prevLineData = null;
        prevLineLength = 0;
    }

    protected void sendCommand1(byte cmdCode) {
        sendCommand(new Packet(cmdCode));
    }

    protected void sendCommand2(byte cmdCode, byte param) {
        sendCommand(new Packet(cmdCode, param));
    }

    protected void sendCommand4(byte cmdCode, byte param1, byte param2, byte param3) {
        sendCommand(new Packet(cmdCode, param1, param2, param3));
    }

    protected void sendCommandWithLength(byte cmdCode, short dataLen, boolean isBigEndian) {
        sendCommand(new Packet(cmdCode, dataLen, isBigEndian));
    }

    /**
     * Goes to whichever list printBand last made current.
     */
    protected void sendCommand(Packet packet) {
        buffer.addPacket(packet);
    }

    protected void sendRaw(byte[] bytes) {
        sendRawLength(bytes, bytes.length);
    }

    protected void sendRawLength(byte[] bytes, int length) {
        buffer.addBytes(bytes, length);
    }

    /**
     * Sends the pending Print run once and repeats it; zero rows sends nothing and keeps
     * prevLineData.
     */
    protected void flushRun() {
        int rows = pendingRows;
        if (rows <= 0) return;

        byte[] data = lineData;
        int head;
        // Leading zero bytes become an offset instead of data: a 10-byte row starting with three
        // zeros gives head 3 and length 7.
        for (head = 0; head < lineLength && data[head] == 0; ++head) ;
        int length = lineLength - head;

        // Dots in one row; updateStats multiplies by the number of rows.
        int totalDots = 0;
        for (int i = head; i < lineLength; ++i)
            totalDots += BitUtils.bitCount(data[i]);
        updateStats(totalDots, rows);

        if (compressionEnabled) {
            byte[] buffer;
            // Size of the plain form: 3 or 4 bytes with head, 1 or 2 for length, then the data;
            // head 3 and length 7 give 11.
            int inplaceLen = (head >= 192 ? 4 : 3) + (length >= 192 ? 2 : 1) + length;

            int rleLen = Integer.MAX_VALUE;
            // Run-length coding is tried only for rows of 5 bytes or more.
            if (lineLength >= 5 && runBuffer != null && runBuffer.encode(data, lineLength)) {
                rleLen = runBuffer.length + (runBuffer.length >= 192 ? 4 : 3);
            }

            int codeLen6 = Integer.MAX_VALUE;
            BitCoder coder6 = null;
            if (primarySelector != null && lineLength >= 5) {
                // Direct bit coding of the row as it stands.
                coder6 = primarySelector.selectEncoding(data, lineLength);
                if (coder6 != null)
                    codeLen6 = coder6.getByteCount() + (coder6.getBitCount() >= 192 ? 4 : 3);
            }

            int codeLenX = Integer.MAX_VALUE;
            BitCoder coderX = null;
            // XOR coding needs a previous row in the same band with no feed between.
            if (secondarySelector != null && lineLength >= 5 && prevLineData != null) {
                coderX = secondarySelector.xorAndSelect(prevLineData, prevLineLength, data, lineLength);
                if (coderX != null)
                    codeLenX = coderX.getByteCount() + (coderX.getBitCount() >= 192 ? 4 : 3);
            }

            // A compressed form must be strictly shorter than plain; ties go to run-length, then
            // direct, then XOR. Plain 50, run-length 30, direct 30 and XOR 25 choose XOR.
            if (rleLen < inplaceLen && rleLen <= codeLen6 && rleLen <= codeLenX) {
                sumRleRows += rows;
                savedRleDots += inplaceLen - rleLen;
                writeRunBuffer(runBuffer);
            } else if (codeLen6 < inplaceLen && codeLen6 <= codeLenX) {
                // Direct codes map four bits to 0x3A, six to 0x3C and five to 0x2C.
                switch(coder6.getCodeBits()) {
                    case 4:
                        sumCodeARows += rows;
                        savedCodeADots += inplaceLen - codeLen6;
                        writeEncoded((byte) 0x3A, coder6);
                        break;
                    case 6:
                        sumCodeERows += rows;
                        savedCodeEDots += inplaceLen - codeLen6;
                        writeEncoded((byte) 0x3C, coder6);
                        break;
                    case 5:
                        sumCodeCRows += rows;
                        savedCodeCDots += inplaceLen - codeLen6;
                        writeEncoded((byte) 0x2C, coder6);
                        break;
                }
            } else if (codeLenX < inplaceLen) {
                // XOR codes map four bits to 0x3B, six to 0x3D and five to 0x2D.
                switch (coderX.getCodeBits()) {
                    case 4:
                        sumCodeBRows += rows;
                        savedCodeBDots += inplaceLen - codeLenX;
                        writeEncoded((byte)0x3B, coderX);
                        break;
                    case 6:
                        sumCodeFRows += rows;
                        savedCodeFDots += inplaceLen - codeLenX;
                        writeEncoded((byte)0x3D, coderX);
                        break;
                    case 5:
                        sumCodeDRows += rows;
                        savedCodeDDots += inplaceLen - codeLenX;
                        writeEncoded((byte)0x2D, coderX);
                        break;
                }
            } else {
                // Plain form: start byte, 0x2B, head, length and the bytes from head on.
                sumPrints += rows;
                buffer = new byte[length + 6];
                buffer[0] = Packet.txStartByte;
                buffer[1] = 0x2B; // '+', print
                // The head is written at index 2, and the index returned becomes the position for
                // the length.
                int index = Packet.writeValue(buffer, Packet.writeValue(buffer, 2, head), length);
                DzArrays.copyBytesRange(buffer, index, data, head, lineLength);
                Packet packet = Packet.fromBytes(buffer, index + length);
                sendCommand(packet);
            }

            // The row is sent once and the others repeat it, so one row sends no repeat.
            writeRepeatCommand(rows - 1);
        } else {
            sumPrints += rows;
            byte[] buffer;

            // Without compression each model has its own row command.
            switch (printerModel) {
                case 16: {
                    buffer = new byte[length + 6];
                    buffer[0] = Packet.txStartByte;
                    buffer[1] = 0x2B; // '+', print
                    int index = Packet.writeValue(buffer, Packet.writeValue(buffer, 2, head), length);
                    DzArrays.copyBytesRange(buffer, index, data, head, lineLength);
                    Packet packet = Packet.fromBytes(buffer, index + length);
                    sendCommand(packet);
                    writeRepeatCommand(rows - 1);
                    break;
                }
                case 303: {
                    // An eight-byte header with the length low byte first, then the whole row from
                    // byte 0; this model gets one copy per row because writeRepeatCommand sends
                    // nothing for it.
                    buffer = new byte[8 + lineLength];
                    buffer[0] = 0x1D;
                    buffer[1] = 0x76;
                    buffer[2] = 0x30;
                    buffer[3] = 0x00;
                    buffer[4] = ByteUtils.byte0OfInt(lineLength);
                    buffer[5] = ByteUtils.byte1OfInt(lineLength);
                    buffer[6] = 0x01;
                    buffer[7] = 0x00;
                    DzArrays.copyBytesRange(buffer, 8, data, 0, lineLength);
                    for (int i = 0; i < rows; i++) {
                        sendRaw(buffer);
                    }
                    break;
                }
                default: {
                    buffer = new byte[4];
                    // Code 0x21 carries rows - 1 and head as two shorts, then the data from head;
                    // over 16383 rows the first command covers 16384 and the rest are repeats, so
                    // 20000 rows send 0x21 with 16383 and then 3616 repeats.
                    if (rows > 16383) {
                        int index = Packet.writeShort(buffer, Packet.writeShort(buffer, 0, (short) 16383), (short) head);
                        sendCommand(new Packet((byte) 0x21, buffer, 0, index, data, head, lineLength));
                        writeRepeatCommand(rows - 16384);
                    } else if (rows > 0) {
                        // One row gives a count field of 0.
                        --rows;
                        int index = Packet.writeShort(buffer, Packet.writeShort(buffer, 0, (short) rows), (short) head);
                        sendCommand(new Packet((byte) 0x21, buffer, 0, index, data, head, lineLength));
                    }
                    break;
                }
            }
        }

        // The row just sent becomes the XOR base for the next one.
        prevLineData = lineData;
        prevLineLength = lineLength;
    }

    /**
     * A new maximum does not update the minimum in the same call, so a page's first row leaves the
     * minimum at 0.
     */
    protected void updateStats(int currSfDots, int duplicates) {
        if (maxSfDots < currSfDots) {
            maxSfDots = currSfDots;
        } else if (currSfDots > 0 && (minSfDots == 0 || minSfDots > currSfDots)) {
            minSfDots = currSfDots;
        }

        totalDots += currSfDots * duplicates;

        // A run at least as long as the window fills it entirely, so the average equals this row's
        // dots.
        if (duplicates >= recentLineSizes.length) {
            for (int i = 0; i < recentLineSizes.length; ++i) {
                recentLineSizes[i] = currSfDots;
            }

            recentSizeSum = currSfDots * recentLineSizes.length;

            if (maxLEDots < currSfDots) {
                maxLEDots = currSfDots;
            }
        } else {
            // Ring update: add the new rows and subtract each slot they overwrite; with a window
            // of 24, two rows of 30 over two zeros add 60 and the average becomes 60 / 24 = 2.
            recentSizeSum += currSfDots * duplicates;

            for (int i = 0; i < duplicates; ++i) {
                recentSizeSum -= recentLineSizes[recentSizeIndex];

                recentLineSizes[recentSizeIndex] = currSfDots;
                if (++recentSizeIndex >= recentLineSizes.length) {
                    recentSizeIndex = 0;
                }
            }
            // The window average is integer division, so it rounds down.
            currSfDots = recentSizeSum / recentLineSizes.length;

            if (maxLEDots < currSfDots) {
                maxLEDots = currSfDots;
            }
        }
    }

    /**
     * Start byte, 0x29, the encoded length and then the encoded bytes; bitCount here holds a byte
     * count.
     */
    protected void writeRunBuffer(RunLengthBuffer runBuffer) {
        int bitCount = runBuffer.length;
        byte[] buffer = new byte[bitCount + 8];
        buffer[0] = Packet.txStartByte;
        buffer[1] = 0x29; // ')' rle command
        int index = Packet.writeValue(buffer, 2, bitCount);
        DzArrays.copyBytesRange(buffer, index, runBuffer.data, 0, bitCount);
        Packet packet = Packet.fromBytes(buffer, index + bitCount);
        sendCommand(packet);
    }

    /**
     * The count field holds the number of codes, and the receiver derives the bytes from the code
     * width.
     */
    protected void writeEncoded(byte cmdCode, BitCoder coder) {
        byte[] data = coder.data;
        int byteCount = coder.getByteCount();

        byte[] buffer = new byte[byteCount + 8];
        buffer[0] = Packet.txStartByte;
        buffer[1] = cmdCode;
        // writeValue returns the index after the count, where the packed bytes start.
        int index = Packet.writeValue(buffer, 2, coder.getBitCount());
        DzArrays.copyBytesRange(buffer, index, data, 0, byteCount);
        Packet packet = Packet.fromBytes(buffer, index + byteCount);
        sendCommand(packet);
    }

    /**
     * Nothing is sent for zero or negative counts, and model 303 counts but sends nothing.
     */
    protected void writeRepeatCommand(int repeats) {
        if (repeats <= 0) return;

        sumRepeats += repeats;
        byte[] template = new byte[]{Packet.txStartByte, '.' /*repeat last command*/, 0, 0};
        int length;
        switch (printerModel) {
            case 16:
                length = 191;
                break;
            case 303:
                return;
            default:
                length = 16383;
                break;
        }
        // Each command's field holds n - 1, up to length, covering length + 1 repeats: on model
        // 16, 400 repeats send 191, 191 and 15; elsewhere 20000 send 16383 and 3615.
        for (; repeats > length; repeats -= length + 1) {
            Packet.writeShort(template, 2, (short) length);
            sendCommand(Packet.fromData(template));
        }
        if (repeats > 0) {
            length = Packet.writeShort(template, 2, (short) (repeats - 1));
            sendCommand(Packet.fromBytes(template, length));
        }
    }

    /**
     * A null bundle acts as empty, so every option takes its default.
     */
    protected void applySettings(Bundle settings) {
        if (settings == null) {
            settings = new Bundle();
        }

        LOG.info("Start BitmapPackage");
        if (LOG.isDebugEnabled()) {
            LOG.debug(settings.toString());
            LOG.debug("PrinterDPI   : " + printerDpi);
            LOG.debug("PrinterWidth : " + printerWidthDots);
        }

        // Setup commands queued here precede the image in the final list.
        buffer = new PacketBuffer.PacketList();

        // Copies go into the first two payload bytes of code 0x20, big-endian, and the separator
        // flag into byte 6.
        int copies = settings.getInt("PAGE_KEY", 0);
        boolean separate = settings.getBoolean("PRINT_SEPARATE_LINE");
        // Model 16 queues no header.
        switch (printerModel) {
            case 16:
                break;
            case 303:
                sendRaw(new byte[]{});
                break;
            default:
                byte[] data = new byte[8];
                data[0] = (byte) ((copies & 0xFFFF) >>> 8);
                data[1] = (byte) (copies & 0xFF);
                data[6] = (byte) (separate ? 1 : 0);
                sendCommand(new Packet((byte) 0x20, data));
                break;
        }

        antiColor = settings.getBoolean("ANTI_COLOR", false);

        preprocessBitmap = settings.getBoolean("HOR_FLIP", false);

        // Values in 0.01 mm take precedence over pixels; with neither, -1 is clamped to 0.
        int margin = settings.getInt("LEFT_MARGIN_01MM", -1);
        if (margin < 0) {
            margin = settings.getInt("LEFT_MARGIN_PX", -1);
        } else {
            // Hundredths of a millimetre times dots per mm: 150 at 203 dpi is 1.5 times 7.99,
            // rounded to 12 dots.
            margin = Math.round((float) margin / (float) 100 * (printerDpi / (float) 25.4));
        }
        leftMarginPx = Math.max(0, margin);

        margin = settings.getInt("RIGHT_MARGIN_01MM", -1);
        if (margin < 0) {
            margin = settings.getInt("RIGHT_MARGIN_PX", -1);
        } else {
            margin = Math.round((float) margin / (float) 100 * (printerDpi / (float) 25.4));
        }
        rightMarginPx = Math.max(0, margin);

        margin = settings.getInt("TOP_MARGIN_01MM", -1);
        if (margin < 0) {
            margin = settings.getInt("TOP_MARGIN_PX", -1);
        } else {
            margin = Math.round((float) margin / (float) 100 * (printerDpi / (float) 25.4));
        }
        topMarginPx = Math.max(0, margin);

        margin = settings.getInt("BOTTOM_MARGIN_01MM", -1);
        if (margin < 0) {
            margin = settings.getInt("BOTTOM_MARGIN_PX", -1);
        } else {
            margin = Math.round((float) margin / (float) 100 * (printerDpi / (float) 25.4));
        }
        bottomMarginPx = Math.max(0, margin);

        int density = settings.getInt("PRINT_DENSITY", -1);
        // Sent only when below the printer's own count; model 303 receives the value plus one.
        if (density >= 0 && density < 255 && printerConfig.darknessCount > density) {
            // Model 303 is the only subtype that shifts the value by one.
            if (printerInfo.subtype != 303) {
                sendCommand2(Command.CMD_DARKNESS, (byte) density);
            } else {
                sendCommand2(Command.CMD_DARKNESS, (byte) (density + 1));
            }
        }

        int speed = settings.getInt("PRINT_SPEED", -1);
        if (speed >= 0 && speed < 255 && printerConfig.speedCount > speed) {
            if (printerInfo.subtype != 303) {
                sendCommand2(Command.CMD_SPEED, (byte) speed);
            } else {
                sendCommand2(Command.CMD_SPEED, (byte) (speed + 1));
            }
        }

        // Values from 0 to 254 are sent; 255 and up or a missing key send nothing.
        int gapType = settings.getInt("GAP_TYPE", -1);
        if (gapType >= 0 && gapType < 255) {
            if (printerInfo.subtype != 303) {
                sendCommand2(Command.CMD_GAPTYPE, (byte) gapType);
            }
            // A gap length is sent only for a non-zero gap type on models other than 16 and 303.
            if (gapType != 0 && printerInfo.subtype != 16 && printerInfo.subtype != 303) {
                int gapLength = settings.getInt("GAP_LENGTH_01MM", -1);
                if (gapLength < 0) {
                    gapLength = settings.getInt("GAP_LENGTH_PX", -1);
                    if (gapLength >= 0) {
                        // Pixels convert to hundredths of a millimetre: 40 dots at 203 dpi give 40
                        // * 2540 / 203 = 500.
                        gapLength = gapLength * 2540 / printerDpi;
                    }
                }
                if (gapLength >= 0) {
                    // Above 14 bits the three-byte form sets the top two bits and caps the value
                    // at 22 bits: 20000 gives 0xC0 0x4E 0x20.
                    if (gapLength > 16383) {
                        gapLength = Math.min(gapLength, 4194303);
                        sendCommand(new Packet(Command.CMD_GAPLEN, new byte[]{(byte) (0xC0 | (gapLength >>> 16)), (byte) (gapLength >>> 8), (byte) gapLength}));
                    } else {
                        sendCommandWithLength(Command.CMD_GAPLEN, (short) gapLength, true);
                    }
                }
            }
        }

        if (printerInfo.subtype != 16 && printerInfo.subtype != 303) {
            int motorMode = settings.getInt("MOTOR_MODE", -1);
            if (motorMode >= 0 && motorMode < 255) {
                sendCommand2(Command.CMD_MOTORMODE, (byte) motorMode);
            }
        }

        // Without PRINT_ALIGNMENT the printer's own bits 0x0600 apply.
        alignment = settings.getInt("PRINT_ALIGNMENT", printerFeatures & 0x0600);

        int orientation = settings.getInt("PRINT_DIRECTION", -1);
        if (orientation >= 0) {
            direction = DzBitmap.Direction.fromDegrees(orientation);
        } else {
            direction = DzBitmap.Direction.Normal;
        }

        // Printers with bit 0x4000 get an extra half turn on top of the requested direction.
        if ((printerFeatures & 0x4000) != 0) {
            direction = direction.rotateBy(DzBitmap.Direction.Rotate180);
        }
        LOG.debug("Direction    : " + direction.toString());

        // Integer.MIN_VALUE marks a missing key, so negative offsets in 0.01 mm are still
        // accepted.
        int offset = settings.getInt("HORIZONTAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (offset == Integer.MIN_VALUE) {
            offset = settings.getInt("HORIZONTAL_OFFSET_PX", 0);
        } else {
            offset = Math.round((float) offset / (float) 100 * (printerDpi / (float) 25.4));
        }
        horizontalOffset = offset;
        LOG.debug("HorOffset    : " + horizontalOffset);

        offset = settings.getInt("VERTICAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (offset == Integer.MIN_VALUE) {
            offset = settings.getInt("VERTICAL_OFFSET_PX", 0);
        } else {
            offset = Math.round((float) offset / (float) 100 * (printerDpi / (float) 25.4));
        }
        verticalOffset = offset;
        LOG.debug("VerOffset    : " + verticalOffset);

        // Only 1 to 254 is accepted; anything else resets to 192.
        int t = settings.getInt("IMAGE_THRESHOLD", -1);
        if (t > 0 && t < 255) {
            threshold = t;
        } else {
            threshold = 192;
        }
        LOG.debug("Threshold    : " + threshold);

        // A positive offset becomes extra top margin and is zeroed, so printBitmap handles only
        // negative offsets.
        if (verticalOffset > 0) {
            topMarginPx += verticalOffset;
            verticalOffset = 0;
        }

        // Opens the page: the top margin waits as blank rows, fed before the first dot row or at
        // finishPrint.
        lineAction = LineAction.Line;
        pendingRows = topMarginPx;

        prevLineData = lineData = null;
        prevLineLength = lineLength = 0;
        // 约3毫米的行数
        recentLineSizes = new int[(int) (printerDpi * 3 / 25.4 + 0.5)];
        recentSizeSum = recentSizeIndex = 0;

        // Every counter restarts so each page's log covers that page alone.
        maxSfDots = maxLEDots = minSfDots = totalDots = 0;
        sumRows = sumPrints = 0;
        sumRleRows = sumCodeARows = sumCodeBRows = sumCodeCRows = sumCodeDRows = sumCodeERows = sumCodeFRows = 0;
        sumRepeats = 0;
        savedRleDots = savedCodeADots = savedCodeBDots = savedCodeCDots = savedCodeDDots = savedCodeEDots = savedCodeFDots = 0;
    }

}
