/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.firebase.a;

import java.util.concurrent.Executor;

/** An event subscriber. */
public interface d {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);

    <T> void a(Class<T> type, b<? super T> handler);
}
