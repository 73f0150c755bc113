/*
 * Builds object pools by wrapping an inner f_2 in a ResettingPool. Taking an object through b
 * falls back to a Factory when the inner pool yields null. Handing one back through a runs a
 * Resetter before passing the object on. Poolable objects get b(false) on their pool state when
 * taken out and b(true) when returned. simplePool pairs an h_2 with a resetter that does nothing,
 * while listPool makes ArrayLists and clears each one on return.
 */
package app.pool;

import a0.f_2;
import a0.h_2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Pools {

    /**
     * A single shared instance serves every element type; emptyResetter casts it to the caller's
     * type, which works because reset never touches its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Poolable elements still have their state flag set by ResettingPool, even though nothing else
     * is reset.
     */
    private static <T extends Poolable> f_2<T> resettingPool(f_2<T> pool, Factory<T> factory) {
        return createResettingPool(pool, factory, Pools.<T>emptyResetter());
    }

    private static <T> f_2<T> createResettingPool(f_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    public static <T extends Poolable> f_2<T> simplePool(int maxPoolSize, Factory<T> factory) {
        return resettingPool(new h_2<T>(maxPoolSize), factory);
    }

    public interface Poolable {
        c_2 getPoolState();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Factory<T> {
        T create();
    }

    /**
     * Adds factory creation, resetting and state flagging around whatever inner pool it is given;
     * it holds no state of its own beyond these three collaborators.
     */
    private static final class ResettingPool<T> implements f_2<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final f_2<T> pool;

        ResettingPool(f_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean a(T element) {
            // The flag is set and the reset runs before the inner pool is asked, so both happen
            // even when a then returns false.
            if (element instanceof Poolable) {
                ((Poolable) element).getPoolState().b(true);
            }
            resetter.reset(element);
            // The inner pool's answer is returned unchanged.
            return pool.a(element);
        }

        @Override
        public T b() {
            // A null from the inner pool is the only trigger for creating a new object, so the
            // factory is never called while pooled objects remain.
            T result = pool.b();
            if (result == null) {
                result = factory.create();
                // The class name is logged only when the FactoryPools tag is enabled at VERBOSE
                // level.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().b(false);
            }
            return result;
        }
    }

    /**
     * Used only by defaultListPool.
     */
    private static final int DEFAULT_LIST_POOL_SIZE = 20;

    public static <T> f_2<List<T>> defaultListPool() {
        return listPool(DEFAULT_LIST_POOL_SIZE);
    }

    public static <T> f_2<List<T>> listPool(int size) {
        f_2<List<T>> pool = new h_2<List<T>>(size);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                // Clearing on return means a list handed out later starts empty, because b itself
                // does nothing to the list it returns.
                object.clear();
            }
        };
        return createResettingPool(pool, factory, resetter);
    }
}
