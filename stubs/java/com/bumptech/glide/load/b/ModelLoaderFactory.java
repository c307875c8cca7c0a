/*
 * Stand-in for an obfuscated Glide internal type that a decompiled Glide file of this project
 * names: Glide's own ModelLoaderFactory builds from Glide's MultiModelLoaderFactory, not from the
 * decompiled one beside this file, so this is the plainest type that lets that file compile.
 */
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.model.ModelLoader;

public interface ModelLoaderFactory<Model, Data> {
    ModelLoader<Model, Data> build(MultiModelLoaderFactory multiFactory);
}
