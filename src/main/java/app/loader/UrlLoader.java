package app.loader;

import f1.g_2;
import f1.n_2;
import f1.o_2;
import f1.r_2;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads {@link InputStream}s for {@link URL}s by translating them to {@link g_2}s and
 * delegating to the {@link g_2} loader to do the actual loading.
 */
public class UrlLoader implements n_2<URL, InputStream> {
    private final n_2<g_2, InputStream> glideUrlLoader;

    public UrlLoader(n_2<g_2, InputStream> glideUrlLoader) {
        this.glideUrlLoader = glideUrlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(URL url, int width, int height, y0.e_2 options) {
        // No validation happens here. The URL is wrapped and every decision is left to the
        // delegate.
        return glideUrlLoader.b(new g_2(url), width, height, options);
    }

    @Override
    public boolean a(URL url) {
        // Every URL is accepted, whatever its protocol.
        return true;
    }

    /**
     * Factory for {@link UrlLoader}s.
     */
    public static class Factory implements o_2<URL, InputStream> {

        @Override
        public n_2<URL, InputStream> b(r_2 multiFactory) {
            // The delegate is resolved once from multiFactory, when the loader is built.
            return new UrlLoader(multiFactory.d(g_2.class, InputStream.class));
        }
    }
}
