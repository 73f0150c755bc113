/*
 * Copies a GifDrawable's underlying byte buffer into a new byte array and returns it as a
 * byte-array resource; options are ignored.
 */
package app.transcode;

import app.buffer.ByteArrayData;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayData(ByteBufferUtil.toBytes(byteBuffer));
    }

}
