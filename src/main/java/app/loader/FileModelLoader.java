package app.loader;

import java.io.File;

import app.decode.DecodeOptions;
import app.decode.Decoder;
import app.engine.DecodedResource;

/**
 * Passes a File model through unchanged. The requested width, height and options never affect the
 * result.
 */
public class FileModelLoader implements Decoder<File, File> {
    @Override
    public DecodedResource<File> decode(File model, int width, int height, DecodeOptions options) {
        return new FileDataFetcher(model);
    }

    /**
     * Accepts every File, including null, so this decoder never declines a model.
     */
    @Override
    public boolean handles(File model, DecodeOptions options) {
        return true;
    }
}
