package app.bytes;

import pool.PooledHolder;

import util.Preconditions;

public class BytesResource implements PooledHolder<byte[]> {
    private final byte[] data;

    public BytesResource(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public int getTypeId() {
        // The array length serves as the type id, so any two arrays of equal length report the
        // same id.
        return this.data.length;
    }

    @Override
    public Class<byte[]> getValueType() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public void recycle() {

    }
}
