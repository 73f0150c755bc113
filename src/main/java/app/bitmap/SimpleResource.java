/*
 * Wraps one non-null value as a Glide resource that reports a size of 1 and does nothing on
 * recycle.
 */
package app.bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.engine.Resource;

public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(@NonNull T resource) {
        value = Preconditions.checkNotNull(resource);
    }

    @NonNull
    @Override
    public Class<T> getResourceClass() {
        // The class comes from the value's runtime type, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @NonNull
    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
