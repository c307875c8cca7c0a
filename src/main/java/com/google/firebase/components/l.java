package com.google.firebase.components;

import com.google.android.gms.common.internal.p;
import com.google.firebase.a.a;
import com.google.firebase.a.b;
import com.google.firebase.a.c;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class l implements c, d {
  private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>> a = new HashMap();
  private Queue<a<?>> b = new ArrayDeque();
  private final Executor c;

  l(Executor executor) {
    this.c = executor;
  }

  public void a(a<?> event) {
    p.a(event);
    synchronized (this) {
      // events are held back until the queue has been drained
      if (this.b != null) {
        this.b.add(event);
        return;
      }
    }
    for (Entry<b<Object>, Executor> entry : this.b(event)) {
      entry.getValue().execute(() -> ((b) entry.getKey()).a(event));
    }
  }

  private synchronized Set<Entry<b<Object>, Executor>> b(a<?> event) {
    ConcurrentHashMap<b<Object>, Executor> handlers = this.a.get(event.a());
    if (handlers == null) {
      return Collections.emptySet();
    } else {
      return handlers.entrySet();
    }
  }

  @Override
  public synchronized <T> void a(Class<T> type, Executor executor, b<? super T> handler) {
    p.a(type);
    p.a(handler);
    p.a(executor);
    if (!this.a.containsKey(type)) {
      this.a.put(type, new ConcurrentHashMap());
    }
    ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
  }

  @Override
  public <T> void a(Class<T> type, b<? super T> handler) {
    this.a(type, this.c, handler);
  }

  final void a() {
    Queue<a<?>> eventsCopy = null;
    synchronized (this) {
      if (this.b != null) {
        eventsCopy = this.b;
        this.b = null;
      }
    }
    if (eventsCopy != null) {
      Iterator<a<?>> iterator = eventsCopy.iterator();
      while (iterator.hasNext()) {
        a<?> event = iterator.next();
        this.a(event);
      }
    }
  }
}
