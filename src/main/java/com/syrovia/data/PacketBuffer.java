/*
 * Collects serialized packets into fixed-size byte arrays for sending and hands them out in chunks
 * no larger than a limit. PacketBuffer is one array with a fill level. PacketList chains
 * LinkedPacketBuffer nodes and packs each added packet into the tail when it fits, so a packet's
 * bytes stay inside one node. PacketBufferReader walks that chain through the PacketSource methods
 * and merges small neighbouring nodes into one chunk; a chunk returned unmerged is the list's own
 * node, so reader and list share those arrays.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;

public class PacketBuffer
{
    /**
     * Number of bytes filled from index 0; stays between 0 and buffer.length.
     */
    protected int size;
    public final byte[] buffer;

    public int getSize() { return size; }
    public byte[] getBuffer() { return buffer; }
    public int remaining() { return buffer.length - size; }

    public static class LinkedPacketBuffer extends PacketBuffer
    {
        protected LinkedPacketBuffer next;

        public LinkedPacketBuffer getNext()
        {
            return next;
        }

        public LinkedPacketBuffer(int capacity)
        {
            super(capacity);
            next = null;
        }

        public LinkedPacketBuffer(byte[] buffer, int length)
        {
            this(buffer, length, null);
        }

        public LinkedPacketBuffer(byte[] buffer, int length, LinkedPacketBuffer nextNode)
        {
            super(buffer, length);
            next = nextNode;
        }
    }

    public static class PacketList
    {
        protected LinkedPacketBuffer head;
        protected LinkedPacketBuffer tail;

        public LinkedPacketBuffer getHead() { return head; }
        /**
         * Only the head's size is checked, so a list whose first node holds no bytes counts as
         * empty.
         */
        public boolean isEmpty() { return head == null || head.size <= 0; }

        public int countPackets()
        {
            LinkedPacketBuffer head = getHead();
            int count = 0;
            while (head != null)
            {
                ++count;
                head = head.getNext();
            }

            return count;
        }

        public int totalSize()
        {
            LinkedPacketBuffer head = getHead();
            int total = 0;
            while (head != null)
            {
                total += head.getSize();
                head = head.getNext();
            }

            return total;
        }

        public boolean addCommand(byte command, byte[] data)
        {
            return addPacket(new Packet(command, data));
        }

        public boolean addPacket(Packet toAdd)
        {
            if (toAdd == null)
                return false;

            byte[] bytes = toAdd.toBytes();
            return addBytes(bytes, bytes.length);
        }

        public boolean addBuffer(PacketBuffer toAdd)
        {
            return toAdd != null && addBytes(toAdd.getBuffer(), toAdd.getSize());
        }

        /**
         * Moves other's nodes onto the end of this list without copying and leaves other empty;
         * returns false and changes nothing when other is empty.
         */
        public boolean appendAll(PacketList other)
        {
            if (other == null || other.isEmpty())
                return false;

            if (this.tail == null)
                this.head = other.head;
            else
                this.tail.next = other.head;

            this.tail = other.tail;
            other.head = other.tail = null;
            return true;
        }

        public boolean addBytes(byte[] toAdd)
        {
            return toAdd != null && addBytes(toAdd, toAdd.length);
        }

        /**
         * Bytes that fit the tail's free space go there; otherwise a new node with capacity
         * max(length, 1000) is added. Adding 150 bytes when the tail has 100 free opens a
         * 1000-byte node, and adding 1500 bytes opens a 1500-byte node. An empty array is refused.
         */
        public boolean addBytes(byte[] toAdd, int length)
        {
            if (toAdd == null || toAdd.length <= 0)
                return false;

            if (length > toAdd.length)
                length = toAdd.length;
            if (this.tail == null || length > this.tail.remaining())
            {
                LinkedPacketBuffer newBuffer = new LinkedPacketBuffer(null, length);
                if (this.tail == null)
                    this.tail = this.head = newBuffer;
                else
                {
                    this.tail.next = newBuffer;
                    this.tail = newBuffer;
                }
            }

            return this.tail.writeRaw(toAdd, length);
        }

        /**
         * Clearing toAdd.next cuts off anything chained after it, so only that one node joins the
         * list.
         */
        public boolean append(LinkedPacketBuffer toAdd)
        {
            if (toAdd == null)
                return false;

            if (this.tail == null)
                this.tail = this.head = toAdd;
            else
            {
                this.tail.next = toAdd;
                this.tail = toAdd;
            }

            toAdd.next = null;
            return true;
        }
    }

    public static class PacketBufferReader implements PacketSource
    {
        protected final PacketList source;
        protected LinkedPacketBuffer current;

        public PacketBufferReader(PacketList source)
        {
            this.source = source;
            rewind();
        }

        @Override
        public int getCurrentSize() { return current == null ? 0 : current.getSize(); }

        @Override
        public boolean isExhausted() { return current == this.source.getHead(); }

        /**
         * Returns null without moving when the list is used up or the current node alone exceeds
         * maxSize. Example with node sizes 300, 400, 500 and maxSize 800: the first call merges
         * 300 and 400 into a new 700-byte chunk and stops at 500 because 1200 > 800; the second
         * call returns the 500-byte node itself.
         */
        @Override
        public PacketBuffer readChunk(int maxSize)
        {
            if (current == null)
                return null;

            if (current.getSize() > maxSize)
                return null;
            else if (current.getNext() != null && current.getSize() + current.getNext().getSize() <= maxSize)
            {
                PacketBuffer pb = new PacketBuffer(maxSize);
                // writeRaw refuses a node that would overflow pb and writes nothing, so the loop
                // stops at the first node that does not fit and leaves current on it.
                while (current != null && pb.writeRaw(current.getBuffer(), current.getSize()))
                    current = current.getNext();
                return pb;
            }
            else
            {
                PacketBuffer pb = current;
                current = current.getNext();
                return pb;
            }
        }

        @Override
        public boolean isEmpty() { return current == null; }

        @Override
        public boolean rewind()
        {
            current = this.source.getHead();
            return current != null;
        }
    }

    public PacketBuffer()
    {
        this(1000);
    }

    public PacketBuffer(int capacity)
    {
        size = 0;
        buffer = new byte[capacity];
    }

    /**
     * Capacity is at least 1000 bytes; length is cut to the source array's size before copying,
     * and a null or empty source gives an empty buffer.
     */
    public PacketBuffer(byte[] buffer, int length)
    {
        this(length > 1000 ? length : 1000);

        if (buffer != null && length > 0)
        {
            if (length > buffer.length)
                length = buffer.length;

            DzArrays.copyBytesRange(this.buffer, 0, buffer, 0, length);
            size = length;
        }
    }

    public boolean add(byte command) { return add(new Packet(command)); }
    public boolean add(byte command, byte value) { return add(new Packet(command, value)); }
    public boolean add(byte command, byte value1, byte value2) { return add(new Packet(command, value1, value2)); }
    public boolean writeByteInt(byte command, int value) { return add(new Packet(command, value)); }
    public boolean writeByteShort(byte command, short value, boolean compressed) { return add(new Packet(command, value, compressed)); }
    public boolean add(byte command, byte[] data) { return add(new Packet(command, data)); }
    public boolean writeCommandBytes(byte command, byte[] data, int length) { return add(new Packet(command, data, 0, length)); }

    /**
     * A packet larger than the free space is refused whole, and nothing is written.
     */
    public boolean add(Packet toWrite)
    {
        if (toWrite == null) return false;
        int toWriteLength = toWrite.getLength();
        if (size + toWriteLength > buffer.length) return false;

        DzArrays.copyBytes(buffer, size, toWrite.toBytes());
        size += toWriteLength;
        return true;
    }

    /**
     * With null data the size grows by length and no bytes are copied; otherwise length is clamped
     * to the range 0 to data.length. In both cases a write that would pass the capacity returns
     * false and changes nothing.
     */
    public boolean writeRaw(byte[] data, int length)
    {
        if (data == null)
        {
            if (size + length > buffer.length)
                return false;

            size += length;
            return true;
        }

        if (length > data.length)
            length = data.length;
        if (length < 0)
            length = 0;
        if (size + length > buffer.length)
            return false;

        DzArrays.copyBytesRange(buffer, size, data, 0, length);
        size += length;
        return true;
    }

    @Override
    public String toString()
    {
        return DzArrays.toHexStringSeparated(buffer, 0, size, DzArrays.HexSeperator.WithOx);
    }
}
