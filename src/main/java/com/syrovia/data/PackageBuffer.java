/*
 * Collects outgoing bytes in fixed-capacity arrays. PackageBuffer is one array plus a fill count,
 * and each push either appends the whole payload or returns false and writes nothing.
 * PackageBufferList chains PackageListBuffer nodes: it appends into the tail node while the
 * payload fits, and otherwise links a new node sized for it, so a single push never splits across
 * nodes. The typed push overloads wrap a preamble and a value in a DataPackage and append its
 * bytes.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;

public class PackageBuffer
{
    public static final int BUFFER_DEFAULT_LENGTH = 1000;
    /**
     * Capacity is fixed at construction; only the first mBufLen bytes are content.
     */
    public final byte[] mBuffer;
    protected int mBufLen = 0;

    public PackageBuffer()
    {
        this(BUFFER_DEFAULT_LENGTH);
    }

    public PackageBuffer(int bufferSize)
    {
        mBuffer = new byte[bufferSize];
    }

    public PackageBuffer(byte[] buffer)
    {
        // Passes length 0, so the result is an empty 1000-byte buffer and nothing from the array
        // is copied.
        this(buffer, 0);
    }

    /**
     * Capacity is at least BUFFER_DEFAULT_LENGTH, so length 300 gives 1000 bytes and 1500 gives
     * 1500. At most buffer.length bytes are copied, and a null buffer yields an empty buffer of
     * that capacity.
     */
    public PackageBuffer(byte[] buffer, int length)
    {
        this(length > BUFFER_DEFAULT_LENGTH ? length : BUFFER_DEFAULT_LENGTH);

        if (buffer != null && length > 0) {
            if (length > buffer.length) length = buffer.length;
            DzArrays.copyBytesRange(mBuffer, 0, buffer, 0, length);
            mBufLen = length;
        }
    }

    public byte[] getBuffer()
    {
        // Returns the backing array itself, which is filled only up to getBufLen().
        return mBuffer;
    }

    public int getBufLen()
    {
        return mBufLen;
    }

    public boolean push(byte[] buffer, int length)
    {
        if (buffer == null) return false;

        // A length beyond the array is cut to the array length, and a negative one is raised to 0,
        // which appends nothing and returns true.
        length = Math.min(buffer.length, length);
        if (length < 0) length = 0;

        // All-or-nothing: a payload that does not fit leaves the buffer unchanged.
        if (mBufLen + length > mBuffer.length) {
            return false;
        }

        DzArrays.copyBytesRange(mBuffer, mBufLen, buffer, 0, length);
        mBufLen += length;
        return true;
    }

    public boolean push(byte[] buffer)
    {
        if (buffer == null) return false;
        return push(buffer, buffer.length);
    }

    public boolean push(DataPackage pkg)
    {
        if (pkg == null) return false;

        // Space is checked with getPackageLen(), but toBytes() is what gets copied, so the two
        // must agree in length.
        int length = pkg.getPackageLen();
        if (mBufLen + length > mBuffer.length) {
            return false;
        }

        DzArrays.copyBytes(mBuffer, mBufLen, pkg.toBytes());
        mBufLen += length;
        return true;
    }

    public boolean push(byte preamble)
    {
        return push(new DataPackage(preamble));
    }

    public boolean push(byte preamble, byte[] data)
    {
        return push(new DataPackage(preamble, data));
    }

    public boolean push(byte preamble, byte[] data, int count)
    {
        return push(new DataPackage(preamble, data, 0, count));
    }

    public boolean push(byte preamble, byte[] data, int offset, int count)
    {
        return push(new DataPackage(preamble, data, offset, count));
    }

    public boolean push(byte preamble, byte data)
    {
        return push(new DataPackage(preamble, data));
    }

    public boolean push(byte preamble, byte data, byte isData)
    {
        return push(new DataPackage(preamble, data, isData));
    }

    public boolean push(byte preamble, short data)
    {
        return push(new DataPackage(preamble, data));
    }

    public boolean push(byte preamble, short data, boolean isBigEndian)
    {
        return push(new DataPackage(preamble, data, isBigEndian));
    }

    public boolean push(byte preamble, int data)
    {
        return push(new DataPackage(preamble, data));
    }

    /**
     * Same as push(preamble, data, true).
     */
    public boolean pushEBV(byte preamble, short data)
    {
        return push(new DataPackage(preamble, data, true));
    }

    public int length()
    {
        return mBufLen;
    }

    public int freeSpace()
    {
        return mBuffer.length - mBufLen;
    }

    @Override
    public String toString()
    {
        // Only the filled bytes are rendered, not the spare capacity.
        return DzArrays.toHexStringSeparated(mBuffer, 0, mBufLen, DzArrays.HexSeperator.WithOx);
    }

    public static class PackageBufferList
    {
        /**
         * mHead and mTail are both null when the list has no nodes; otherwise mTail is the node
         * that pushes write into.
         */
        protected PackageListBuffer mHead;

        protected PackageListBuffer mTail;

        public PackageListBuffer head()
        {
            return mHead;
        }

        public PackageListBuffer tail()
        {
            return mTail;
        }

        public int packageCount()
        {
            int count = 0;
            for (PackageListBuffer scan = head(); scan != null; scan = scan.next()) {
                ++count;
            }
            return count;
        }

        public int totalLength()
        {
            int count = 0;
            for (PackageListBuffer scan = head(); scan != null; scan = scan.next()) {
                count += scan.length();
            }
            return count;
        }

        public boolean isEmpty()
        {
            // Looks only at the head node's fill count.
            return mHead == null || mHead.mBufLen <= 0;
        }

        public void clear()
        {
            // Unlinks all nodes by dropping the references; nothing is copied or zeroed.
            mHead = mTail = null;
        }

        public boolean push(byte[] buffer1, byte[] buffer2, byte[] buffer3)
        {
            int count = (buffer1 != null ? buffer1.length : 0)
                      + (buffer2 != null ? buffer2.length : 0)
                      + (buffer3 != null ? buffer3.length : 0);

            // The three payloads total count bytes and all go into one node. If the tail lacks
            // room, a new node of max(count, 1000) bytes is linked, so the pushes below succeed
            // together. Null payloads are skipped.
            if (mTail == null || count > mTail.freeSpace()) {
                PackageListBuffer buffer = new PackageListBuffer(null, count);
                if (mTail == null) {
                    mTail = buffer;
                    mHead = buffer;
                } else {
                    mTail.mNext = buffer;
                    mTail = buffer;
                }
            }

            if (buffer1 != null && !mTail.push(buffer1)) return false;
            if (buffer2 != null && !mTail.push(buffer2)) return false;
            if (buffer3 != null && !mTail.push(buffer3)) return false;
            return true;
        }

        public boolean push(byte[] buffer, int length)
        {
            // A null or empty array is refused before any node is created.
            if (buffer == null || buffer.length <= 0) return false;

            if (length > buffer.length) length = buffer.length;
            // A new node's capacity comes from PackageBuffer(byte[], int) with a null array, which
            // is max(length, 1000). Pushing 1200 bytes onto a tail with 200 bytes free links a
            // 1200-byte node, while a 50-byte payload reuses the tail.
            if (mTail == null || length > mTail.freeSpace()) {
                PackageListBuffer newBuffer = new PackageListBuffer(null, length);
                if (mTail == null) {
                    mTail = newBuffer;
                    mHead = newBuffer;
                } else {
                    mTail.mNext = newBuffer;
                    mTail = newBuffer;
                }
            }

            return mTail.push(buffer, length);
        }

        public boolean push(byte[] buffer)
        {
            if (buffer == null) return false;
            return push(buffer, buffer.length);
        }

        public boolean push(DataPackage pkg)
        {
            if (pkg == null) return false;

            // Serialises the package once and appends its bytes like any other payload.
            byte[] data = pkg.toBytes();
            return push(data, data.length);
        }

        public boolean push(byte preamble)
        {
            return push(new DataPackage(preamble));
        }

        public boolean push(byte preamble, byte[] data)
        {
            return push(new DataPackage(preamble, data));
        }

        public boolean push(byte preamble, byte[] data, int count)
        {
            return push(new DataPackage(preamble, data, 0, count));
        }

        public boolean push(byte preamble, byte[] data, int offset, int count)
        {
            return push(new DataPackage(preamble, data, offset, count));
        }

        public boolean push(byte preamble, byte data)
        {
            return push(new DataPackage(preamble, data));
        }

        public boolean push(byte preamble, byte data, byte isData)
        {
            return push(new DataPackage(preamble, data, isData));
        }

        public boolean push(byte preamble, short data)
        {
            return push(new DataPackage(preamble, data));
        }

        public boolean push(byte preamble, short data, boolean isBigEndian)
        {
            return push(new DataPackage(preamble, data, isBigEndian));
        }

        public boolean push(byte preamble, int data)
        {
            return push(new DataPackage(preamble, data));
        }

        public boolean pushEBV(byte preamble, short data)
        {
            return push(new DataPackage(preamble, data, true));
        }

        public boolean push(PackageBuffer buffer)
        {
            if (buffer == null) return false;
            // Copies only the filled part of the buffer.
            return push(buffer.getBuffer(), buffer.getBufLen());
        }

        public boolean push(PackageBufferList bufferList)
        {
            if (bufferList == null) return false;

            // Copies each node's filled bytes in order, stopping at the first failed push. Small
            // source nodes can merge into one of this list's nodes, so the two lists' node counts
            // may differ.
            for (PackageListBuffer buffer = bufferList.head(); buffer != null; buffer = buffer.next()) {
                if (!push(buffer)) return false;
            }
            return true;
        }

        /**
         * Moves the nodes of bufferList onto the end of this list without copying and leaves
         * bufferList empty; bufferList must not be null.
         */
        public void takeOver(PackageBufferList bufferList)
        {
            if (mHead == null) {
                mHead = bufferList.mHead;
                mTail = bufferList.mTail;
            } else {
                mTail.mNext = bufferList.mHead;
                mTail = bufferList.mTail;
            }
            bufferList.mHead = bufferList.mTail = null;
        }
    }

    public static class PackageListBuffer extends PackageBuffer
    {
        /**
         * Null on the last node of a list.
         */
        protected PackageListBuffer mNext = null;

        public PackageListBuffer()
        {
            super();
        }

        public PackageListBuffer(int length)
        {
            super(length);
        }

        public PackageListBuffer(byte[] buffer, int length)
        {
            this(buffer, length, null);
        }

        public PackageListBuffer(byte[] buffer, int length, PackageListBuffer next)
        {
            super(buffer, length);

            mNext = next;
        }

        public PackageListBuffer next()
        {
            return mNext;
        }
    }
}
