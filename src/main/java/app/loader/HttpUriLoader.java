/*
 * Serves http and https Uris by delegating to a loader for g_2 models. a accepts a Uri by its
 * scheme alone, and b wraps the Uri's string in a new g_2, passing width, height and options
 * through unchanged. The factory takes that delegate from the r_2 multi-factory.
 */
package app.loader;

import android.net.Uri;

import f1.g_2;
import f1.n_2;
import f1.o_2;
import f1.r_2;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads {@link InputStream}s for Uris with an http:// or https:// scheme.
 */
public class HttpUriLoader implements n_2<Uri, InputStream> {
    private static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList("http", "https")));

    private final n_2<g_2, InputStream> urlLoader;

    public HttpUriLoader(n_2<g_2, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(Uri uri, int width, int height, y0.e_2 options) {
        return urlLoader.b(new g_2(uri.toString()), width, height, options);
    }

    @Override
    public boolean a(Uri uri) {
        // A Uri with no scheme gives null, which the set does not contain, so a returns false.
        // Matching is exact, so "HTTPS" in upper case is not accepted.
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Factory for loading {@link InputStream}s from http/https {@link Uri}s.
     */
    public static class Factory implements o_2<Uri, InputStream> {

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new HttpUriLoader(multiFactory.d(g_2.class, InputStream.class));
        }
    }
}
