/*
 * Opens an InputStream for a Uri accepted by a1.b_2.c, using the fetcher from a1.c_2.g. The loader
 * only answers when a1.b_2.d accepts the size and the frame option is -1.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.b0_2;

import f1.n_2;
import f1.o_2;
import f1.r_2;

import java.io.InputStream;

public class MediaStoreVideoLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public MediaStoreVideoLoader(Context context) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
    }

    /**
     * True only when the b0_2.d option is set to exactly -1. A missing option gives null and so
     * false, as does any other value such as 0.
     */
    private boolean isFrameUnset(y0.e_2 options) {
        Long frame = options.c(b0_2.d);
        return frame != null && frame == -1;
    }

    @Override
    public n_2.a_2<InputStream> b(Uri uri, int width, int height, y0.e_2 options) {
        // If either check fails, null is returned. For example, with the frame option 0 this
        // loader offers no load even for an accepted size.
        if (a1.b_2.d(width, height) && isFrameUnset(options)) {
            return new n_2.a_2<>(new t1.d_2(uri), a1.c_2.g(context, uri));
        }
        return null;
    }

    @Override
    public boolean a(Uri uri) {
        return a1.b_2.c(uri);
    }

    /**
     * Factory for {@link MediaStoreVideoLoader}s.
     */
    public static class Factory implements o_2<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new MediaStoreVideoLoader(context);
        }
    }
}
