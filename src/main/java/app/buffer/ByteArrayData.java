package app.buffer;

import pool.PoolState;

import request.ServerRequest;

public class ByteArrayData implements PoolState<byte[]> {
    private final byte[] bytes;

    public ByteArrayData(byte[] bytes) {
        this.bytes = ServerRequest.checkNotNull(bytes);
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * Nothing to release. get() returns the stored array itself, so changes through it are visible
     * to every holder.
     */
    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }
}
