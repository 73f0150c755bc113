/*
 * Opens an InputStream for a Uri accepted by a1.b_2.a. b pairs a t1.d_2 built from the Uri with
 * the fetcher from a1.c_2.d. The factory builds a new loader from its context each time.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import f1.n_2;
import f1.o_2;
import f1.r_2;

import java.io.InputStream;

public class LocalUriLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public LocalUriLoader(Context context) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
    }

    @Override
    public n_2.a_2<InputStream> b(Uri uri, int width, int height, y0.e_2 options) {
        // When a1.b_2.d rejects the requested width and height, null is returned and this loader
        // offers nothing for the request.
        if (a1.b_2.d(width, height)) {
            return new n_2.a_2<>(new t1.d_2(uri), a1.c_2.d(context, uri));
        }
        return null;
    }

    @Override
    public boolean a(Uri uri) {
        return a1.b_2.a(uri);
    }

    /**
     * Factory for {@link LocalUriLoader}s.
     */
    public static class Factory implements o_2<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new LocalUriLoader(context);
        }
    }
}
