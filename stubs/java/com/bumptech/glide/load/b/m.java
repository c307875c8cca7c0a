/*
 * Stand-in for an obfuscated Glide internal type that a decompiled Glide file of this project
 * names (no registry serves it under this name): the plainest type that lets that file compile,
 * handing real work on to the Glide or support library class that does it.
 */
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.g;
import com.bumptech.glide.load.i;

/** Model loader. */
public interface m<Model, Data> {
    m.a<Data> a(Model model, int width, int height, i options);

    /** Handles the model. */
    boolean a(Model model);

    /** Load data: the source key and the fetcher. */
    class a<Data> {
        public final g a;
        public final com.bumptech.glide.load.a.b<Data> c;

        public a(g sourceKey, com.bumptech.glide.load.a.b<Data> fetcher) {
            this.a = sourceKey;
            this.c = fetcher;
        }
    }
}
