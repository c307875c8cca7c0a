/*
 * Stand-in for an obfuscated Glide internal type that a decompiled Glide file of this project
 * names (no registry serves it under this name): the plainest type that lets that file compile,
 * handing real work on to the Glide or support library class that does it.
 */
package com.bumptech.glide.load.a;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a_2;

/** Data fetcher. */
public interface b<T> {
    /** Loads the data. */
    void a(g_2 priority, a<? super T> callback);

    /** Cleans up. */
    void a();

    /** Cancels. */
    void b();

    /** The data source. */
    a_2 c();

    /** The data class. */
    Class<T> d();

    /** Data callback. */
    interface a<T> {
        void a(T data);

        void a(Exception e);
    }
}
