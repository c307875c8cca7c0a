/*
 * Stand-in for an obfuscated Glide internal type that a decompiled Glide file of this project
 * names (no registry serves it under this name): the plainest type that lets that file compile,
 * handing real work on to the Glide or support library class that does it.
 */
package com.bumptech.glide.h;

import com.bumptech.glide.util.LruCache;

/** LRU cache. */
public class e<K, V> extends LruCache<K, V> {
    public e(long size) {
        super(size);
    }

    /** Get. */
    public V b(K key) {
        return get(key);
    }

    /** Put. */
    public V b(K key, V value) {
        return put(key, value);
    }
}
