/*
 * Chunked reader over queued packet bytes, implemented by PacketBufferReader.
 */
package com.syrovia.data;

public interface PacketSource {
    PacketBuffer readChunk(int maxSize);
    boolean isEmpty();
    boolean isExhausted();
    boolean rewind();
    int getCurrentSize();
}
