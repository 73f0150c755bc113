/*
 * Wraps a non-null byte array as a Glide resource that reports the array length as its size and
 * returns the same array from every get call.
 */
package app.buffer;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayData implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayData(byte[] bytes) {
        // A null array fails here, so getSize and get can read bytes without checks.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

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
