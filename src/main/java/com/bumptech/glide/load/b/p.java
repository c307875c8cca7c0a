package com.bumptech.glide.load.b;

import android.support.v4.util.Pools;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A model loader that combines multiple model loaders for the same model and data types into one
 * model loader.
 *
 * @param <Model> The type of the model.
 * @param <Data> The type of the data.
 */
class p<Model, Data> implements m<Model, Data> {
  private final List<m<Model, Data>> a;
  private final Pools.Pool<List<Exception>> b;

  /**
   * The loaders are tried in list order, and the list is kept as given rather than copied.
   */
  p(List<m<Model, Data>> modelLoaders, Pools.Pool<List<Exception>> pool) {
    this.a = modelLoaders;
    this.b = pool;
  }

  @Override
  public m.a<Data> a(Model model, int width, int height, com.bumptech.glide.load.i options) {
    com.bumptech.glide.load.g sourceKey = null;
    int size = a.size();
    List<com.bumptech.glide.load.a.b<Data>> fetchers = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      m<Model, Data> modelLoader = a.get(i);
      if (modelLoader.a(model)) {
        m.a<Data> loadData = modelLoader.a(model, width, height, options);
        if (loadData != null) {
          // When several loaders return data, the last one's key is used, and every fetcher is
          // kept in loader order.
          sourceKey = loadData.a;
          fetchers.add(loadData.c);
        }
      }
    }

    // Returns null when no loader produced data, the same as a single loader with nothing to load.
    return !fetchers.isEmpty() ? new m.a<>(sourceKey, new p.a<>(fetchers,
        b)) : null;
  }

  @Override
  public boolean a(Model model) {
    for (m<Model, Data> modelLoader : a) {
      if (modelLoader.a(model)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "MultiModelLoader{" + "modelLoaders=" + Arrays.toString(a.toArray()) + '}';
  }

  static class a<Data> implements com.bumptech.glide.load.a.b<Data>,
      com.bumptech.glide.load.a.b.a<Data> {
    private final List<com.bumptech.glide.load.a.b<Data>> a;
    private final Pools.Pool<List<Exception>> b;

    /**
     * Index of the fetcher now running; it only moves forward.
     */
    private int c;
    private g_2 d;
    private com.bumptech.glide.load.a.b.a<? super Data> e;
    private List<Exception> f;

    a(
        List<com.bumptech.glide.load.a.b<Data>> fetchers,
        Pools.Pool<List<Exception>> exceptionListPool) {
      this.b = exceptionListPool;
      com.bumptech.glide.h.h.a(fetchers);
      this.a = fetchers;
      c = 0;
    }

    @Override
    public void a(g_2 priority, com.bumptech.glide.load.a.b.a<? super Data> callback) {
      this.d = priority;
      this.e = callback;
      // Kept across fetchers, so the final error lists every earlier failure.
      if (f == null) {
        f = b.acquire();
      }
      a.get(c).a(priority, this);
    }

    @Override
    public void a() {
      // f is nulled after release so a second call does not hand the same list back to the pool
      // twice.
      if (f != null) {
        b.release(f);
      }
      f = null;
      for (com.bumptech.glide.load.a.b<Data> fetcher : a) {
        fetcher.a();
      }
    }

    @Override
    public void b() {
      for (com.bumptech.glide.load.a.b<Data> fetcher : a) {
        fetcher.b();
      }
    }

    @Override
    public Class<Data> d() {
      // The data class and source come from the first fetcher; every fetcher here comes from
      // loaders with the same Data type.
      return a.get(0).d();
    }

    @Override
    public com.bumptech.glide.load.a_2 c() {
      return a.get(0).c();
    }

    @Override
    public void a(Data data) {
      // A null result counts as a miss and moves on to the next fetcher instead of reaching the
      // callback.
      if (data != null) {
        e.a(data);
      } else {
        e();
      }
    }

    @Override
    public void a(Exception exception) {
      f.add(exception);
      e();
    }

    // Moves on to the next fetcher, or reports failure once all of them have been tried.
    private void e() {
      // Example: with 3 fetchers, c goes 0, 1, 2; a failure at c = 2 reports the error. The list
      // is copied because the pooled list goes back to the pool in a().
      if (c < a.size() - 1) {
        c++;
        a(d, e);
      } else {
        e.a(new GlideException("Fetch failed", new ArrayList<>(f)));
      }
    }
  }
}
