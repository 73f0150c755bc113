package app.transcode;

import app.buffer.ByteArrayData;
import app.engine.Resource;
import app.gif.GifDrawable;
import app.load.Options;
import app.support.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        // The input resource is not recycled here. Bytes come from the GIF's own buffer.
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayData(ByteBufferUtil.toBytes(byteBuffer));
    }

}
