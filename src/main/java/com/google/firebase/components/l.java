package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.a.d;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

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

class l implements Publisher, d {
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap();
  private Queue<Event<?>> b = new ArrayDeque();
  private final Executor c;

  l(Executor executor) {
    this.c = executor;
  }

  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // events are held back until the queue has been drained
      if (this.b != null) {
        this.b.add(event);
        return;
      }
    }
    for (Entry<EventHandler<Object>, Executor> entry : this.b(event)) {
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  private synchronized Set<Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.a.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    } else {
      return handlers.entrySet();
    }
  }

  @Override
  public synchronized <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!this.a.containsKey(type)) {
      this.a.put(type, new ConcurrentHashMap());
    }
    ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
  }

  @Override
  public <T> void a(Class<T> type, EventHandler<? super T> handler) {
    this.a(type, this.c, handler);
  }

  final void a() {
    Queue<Event<?>> eventsCopy = null;
    synchronized (this) {
      if (this.b != null) {
        eventsCopy = this.b;
        this.b = null;
      }
    }
    if (eventsCopy != null) {
      Iterator<Event<?>> iterator = eventsCopy.iterator();
      while (iterator.hasNext()) {
        Event<?> event = iterator.next();
        this.publish(event);
      }
    }
  }
}
