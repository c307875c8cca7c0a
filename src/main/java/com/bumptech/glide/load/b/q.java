package com.bumptech.glide.load.b;

import android.support.v4.util.Pools;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains all known model loaders for translating user provided models into concrete data types
 * that can be handed to fetchers to load the resources represented by the data.
 */
public class q {
  private final c d;
  /**
   * Order matters: entries are matched in list order, and the merged loader tries them in that
   * order.
   */
  private final List<b<?, ?>> c = new ArrayList<>();
  /**
   * Entries whose factory is running now, so a factory that asks this registry for a loader of its
   * own type does not recurse forever.
   */
  private final Set<b<?, ?>> e = new HashSet<>();
  private final Pools.Pool<List<Exception>> f;
  private static final c a = new c();
  private static final m<Object, Object> b =
      new a();

  public q(Pools.Pool<List<Exception>> exceptionListPool) {
    this(exceptionListPool, a);
  }

  q(
      Pools.Pool<List<Exception>> listPool,
      c factory) {
    this.f = listPool;
    this.d = factory;
  }

  synchronized <Model, Data> void a(Class<Model> modelClass, Class<Data> dataClass,
      n<Model, Data> factory) {
    a(modelClass, dataClass, factory, true /*append*/);
  }

  private <Model, Data> void a(
      Class<Model> modelClass,
      Class<Data> dataClass,
      n<Model, Data> factory,
      boolean append) {
    b<Model, Data> entry = new b<>(modelClass, dataClass, factory);
    // Example: with entries [A, B], appending C gives [A, B, C], while prepending gives [C, A, B].
    c.add(append ? c.size() : 0, entry);
  }

  /**
   * One loader per entry whose model class accepts modelClass, in registration order; their data
   * types may differ.
   */
  synchronized <A> List<m<A, ?>> a(Class<A> modelClass) {
    try {
      List<m<A, ?>> loaders = new ArrayList<>();
      for (b<?, ?> entry : c) {
        // Entries that are already being built further up the call chain are skipped, so that a
        // recursive request for a loader can't build an infinitely long chain.
        if (e.contains(entry)) {
          continue;
        }
        if (entry.a(modelClass)) {
          e.add(entry);
          loaders.add(this.<A, Object>a((b<A, ?>) entry));
          e.remove(entry);
        }
      }
      return loaders;
    } catch (Throwable t) {
      // Clear all entries marked as in use so that they don't prevent a valid loader from being
      // created later.
      e.clear();
      throw t;
    }
  }

  synchronized List<Class<?>> b(Class<?> modelClass) {
    List<Class<?>> result = new ArrayList<>();
    for (b<?, ?> entry : c) {
      // Collects each data class once, in the order it was first registered.
      if (!result.contains(entry.a) && entry.a(modelClass)) {
        result.add(entry.a);
      }
    }
    return result;
  }

  public synchronized <Model, Data> m<Model, Data> a(Class<Model> modelClass,
      Class<Data> dataClass) {
    try {
      List<m<Model, Data>> modelLoaders = new ArrayList<>();
      boolean ignoredAnyEntries = false;
      for (b<?, ?> entry : c) {
        // Entries that are already being built further up the call chain are skipped, so that a
        // recursive request for a loader can't build an infinitely long chain.
        if (e.contains(entry)) {
          ignoredAnyEntries = true;
          continue;
        }
        if (entry.a(modelClass, dataClass)) {
          e.add(entry);
          modelLoaders.add(this.<Model, Data>a((b<Model, Data>) entry));
          e.remove(entry);
        }
      }
      // Several matches are merged into one p that tries them in order.
      if (modelLoaders.size() > 1) {
        return d.a(modelLoaders, f);
      } else if (modelLoaders.size() == 1) {
        return modelLoaders.get(0);
      } else if (ignoredAnyEntries) {
        // Entries were skipped to avoid infinite recursion and no other loader was found, so an
        // empty loader is returned instead of failing.
        return a();
      } else {
        throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
      }
    } catch (Throwable t) {
      // Clear all entries marked as in use so that they don't prevent a valid loader from being
      // created later.
      e.clear();
      throw t;
    }
  }

  /**
   * The factory gets this registry and may call back into it, which is why callers mark the entry
   * in e first.
   */
  private <Model, Data> m<Model, Data> a(b<?, ?> entry) {
    //noinspection unchecked
    return (m<Model, Data>) com.bumptech.glide.h.h.a(entry.b.a(this));
  }

  @SuppressWarnings("unchecked")
  private static <Model, Data> m<Model, Data> a() {
    return (m<Model, Data>) b;
  }

  /**
   * Handles nothing and never returns data. It never touches its arguments, so one shared instance
   * is cast to any type.
   */
  private static class a implements m<Object, Object> {

    a() { }

    @Override
    public m.a<Object> a(Object o, int width, int height, com.bumptech.glide.load.i options) {
      return null;
    }

    @Override
    public boolean a(Object o) {
      return false;
    }
  }

  /**
   * Builds the merged loader, so the package-private constructor can be given another factory.
   */
  static class c {
    public <Model, Data> p<Model, Data> a(List<m<Model, Data>> modelLoaders,
        Pools.Pool<List<Exception>> exceptionListPool) {
      return new p<>(modelLoaders, exceptionListPool);
    }
  }

  private static class b<Model, Data> {
    private final Class<Model> c;
    final Class<Data> a;
    final n<Model, Data> b;

    public b(Class<Model> modelClass, Class<Data> dataClass, n<Model, Data> factory) {
      this.c = modelClass;
      this.a = dataClass;
      this.b = factory;
    }

    public boolean a(Class<?> modelClass, Class<?> dataClass) {
      // Matches when the registered classes are the same as or supertypes of the requested ones;
      // an entry for Object accepts any model.
      return a(modelClass) && this.a.isAssignableFrom(dataClass);
    }

    public boolean a(Class<?> modelClass) {
      return this.c.isAssignableFrom(modelClass);
    }
  }

}
