/*
 * Stand-in for an obfuscated Glide internal type that a decompiled Glide file of this project
 * names (no registry serves it under this name): the plainest type that lets that file compile,
 * handing real work on to the Glide or support library class that does it.
 */
package com.bumptech.glide.h.a;

import android.support.v4.util.Pools;

/** Factory pools. */
public class a {

    /** A thread-safe pool that creates an object when it is empty. */
    public static <T extends c> Pools.Pool<T> b(int size, final a_2<T> factory) {
        return new Pools.SynchronizedPool<T>(size) {
            @Override
            public T acquire() {
                T object = super.acquire();
                return object != null ? object : factory.b();
            }
        };
    }

    /** Factory. */
    public interface a_2<T> {
        T b();
    }

    /** Poolable. */
    public interface c {
        b a_();
    }
}
