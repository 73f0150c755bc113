package app.loader;

import f1.g_2;
import f1.m_2;
import f1.n_2;
import f1.o_2;
import f1.r_2;

import java.io.InputStream;

import z0.j_2;

/**
 * A model loader for fetching {@link InputStream}s for {@link g_2} models over http/https.
 */
public class HttpGlideUrlLoader implements n_2<g_2, InputStream> {
    /**
     * An integer timeout option handed to the fetcher. The default value is 2500.
     */
    public static final y0.d_2<Integer> TIMEOUT = y0.d_2.f("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * When this is null, every model is used exactly as passed in. Otherwise one instance is
     * shared by every loader the factory builds.
     */
    private final m_2<g_2, g_2> modelCache;


    public HttpGlideUrlLoader(m_2<g_2, g_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public n_2.a_2<InputStream> b(g_2 model, int width, int height, y0.e_2 options) {
        // Reuse a cached instance of an equal model when there is one.
        g_2 url = model;
        // On a lookup miss, the model is stored under itself, so a later equal model resolves to
        // this same instance. Width and height are always passed as 0 here, so size never affects
        // the lookup.
        if (modelCache != null) {
            url = modelCache.a(model, 0, 0);
            if (url == null) {
                modelCache.b(model, 0, 0, model);
                url = model;
            }
        }
        // This is 2500 unless the caller set TIMEOUT in options.
        int timeout = options.c(TIMEOUT);
        return new n_2.a_2<>(url, new j_2(url, timeout));
    }

    @Override
    public boolean a(g_2 model) {
        // Every model is accepted, so there is no scheme check at this level.
        return true;
    }

    /**
     * The default factory for {@link HttpGlideUrlLoader}s.
     */
    public static class Factory implements o_2<g_2, InputStream> {
        /**
         * There is one store per factory, shared by all loaders it creates.
         */
        private final m_2<g_2, g_2> modelCache = new m_2<>(500);

        @Override
        public n_2<g_2, InputStream> b(r_2 multiFactory) {
            return new HttpGlideUrlLoader(modelCache);
        }
    }
}
