/*
 * Delivers events to handlers subscribed by event class, each handler running on its own executor.
 * Events published before processPendingEvents are queued; that call swaps the queue out for null
 * under the lock and republishes each queued event, and from then on publish delivers directly.
 * Re-subscribing a handler for the same type replaces its executor.
 */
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
  /**
   * Per event type, a map from handler to executor. The inner maps are concurrent, so publish can
   * iterate a live entry set outside the lock while subscribe adds to it.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
  private Queue<Event<?>> pendingEvents = new ArrayDeque();
  private final Executor defaultExecutor;

  l(Executor executor) {
    this.defaultExecutor = executor;
  }

  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // events are held back until the queue has been drained
      if (this.pendingEvents != null) {
        this.pendingEvents.add(event);
        return;
      }
    }
    for (Entry<EventHandler<Object>, Executor> entry : this.getHandlers(event)) {
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  private synchronized Set<Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    } else {
      return handlers.entrySet();
    }
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!this.handlerMap.containsKey(type)) {
      this.handlerMap.put(type, new ConcurrentHashMap());
    }
    ((ConcurrentHashMap)this.handlerMap.get(type)).put(handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    this.subscribe(type, this.defaultExecutor, handler);
  }

  final void processPendingEvents() {
    Queue<Event<?>> eventsCopy = null;
    synchronized (this) {
      if (this.pendingEvents != null) {
        eventsCopy = this.pendingEvents;
        // After this swap a second call does nothing, and an event published while draining can
        // reach handlers before older queued ones.
        this.pendingEvents = null;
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
