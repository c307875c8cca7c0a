/*
 * Stand-in for an obfuscated Firebase internal type that a decompiled library file of this
 * project names: Firebase's event subscriber as that file knows it (the served one also asks for
 * an unsubscribe that the file lacks). The plainest type that lets that file compile.
 */
package com.google.firebase.a;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

/** An event subscriber. */
public interface d {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
