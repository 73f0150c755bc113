/*
 * An identity transformation shared as one stateless singleton: transform returns the given
 * resource untouched, and adding nothing to the cache key leaves keys unchanged.
 */
package app.bitmap;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

public final class UnitTransformation<T> implements Transformation<T> {
    private static final Transformation<?> INSTANCE = new UnitTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> getInstance() {
        // The unchecked cast is harmless because the instance holds nothing typed by T and only
        // passes resources through.
        return (UnitTransformation<T>) INSTANCE;
    }

    private UnitTransformation() {}

    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }
}
