package com.bumptech.glide.load.b;

import android.support.v4.util.Pools;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.Preconditions;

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
class MultiModelLoader<Model, Data> implements ModelLoader<Model, Data> {
  private final List<ModelLoader<Model, Data>> modelLoaders;
  private final Pools.Pool<List<Exception>> exceptionListPool;

  /**
   * The loaders are tried in list order, and the list is kept as given rather than copied.
   */
  MultiModelLoader(List<ModelLoader<Model, Data>> modelLoaders, Pools.Pool<List<Exception>> pool) {
    this.modelLoaders = modelLoaders;
    this.exceptionListPool = pool;
  }

  @Override
  public LoadData<Data> buildLoadData(Model model, int width, int height, Options options) {
    Key sourceKey = null;
    int size = modelLoaders.size();
    List<DataFetcher<Data>> fetchers = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      ModelLoader<Model, Data> modelLoader = modelLoaders.get(i);
      if (modelLoader.handles(model)) {
        LoadData<Data> loadData = modelLoader.buildLoadData(model, width, height, options);
        if (loadData != null) {
          // When several loaders return data, the last one's key is used, and every fetcher is
          // kept in loader order.
          sourceKey = loadData.sourceKey;
          fetchers.add(loadData.fetcher);
        }
      }
    }

    // Returns null when no loader produced data, the same as a single loader with nothing to load.
    return !fetchers.isEmpty() ? new LoadData<>(sourceKey, new MultiFetcher<>(fetchers,
        exceptionListPool)) : null;
  }

  @Override
  public boolean handles(Model model) {
    for (ModelLoader<Model, Data> modelLoader : modelLoaders) {
      if (modelLoader.handles(model)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "MultiModelLoader{" + "modelLoaders=" + Arrays.toString(modelLoaders.toArray()) + '}';
  }

  static class MultiFetcher<Data> implements DataFetcher<Data>,
      DataFetcher.DataCallback<Data> {
    private final List<DataFetcher<Data>> fetchers;
    private final Pools.Pool<List<Exception>> exceptionListPool;

    /**
     * Index of the fetcher now running; it only moves forward.
     */
    private int currentIndex;
    private Priority priority;
    private DataFetcher.DataCallback<? super Data> callback;
    private List<Exception> exceptions;

    MultiFetcher(
        List<DataFetcher<Data>> fetchers,
        Pools.Pool<List<Exception>> exceptionListPool) {
      this.exceptionListPool = exceptionListPool;
      Preconditions.checkNotNull(fetchers);
      this.fetchers = fetchers;
      currentIndex = 0;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Data> callback) {
      this.priority = priority;
      this.callback = callback;
      // Kept across fetchers, so the final error lists every earlier failure.
      if (exceptions == null) {
        exceptions = exceptionListPool.acquire();
      }
      fetchers.get(currentIndex).loadData(priority, this);
    }

    @Override
    public void cleanup() {
      // exceptions is nulled after release so a second call does not hand the same list back to the pool
      // twice.
      if (exceptions != null) {
        exceptionListPool.release(exceptions);
      }
      exceptions = null;
      for (DataFetcher<Data> fetcher : fetchers) {
        fetcher.cleanup();
      }
    }

    @Override
    public void cancel() {
      for (DataFetcher<Data> fetcher : fetchers) {
        fetcher.cancel();
      }
    }

    @Override
    public Class<Data> getDataClass() {
      // The data class and source come from the first fetcher; every fetcher here comes from
      // loaders with the same Data type.
      return fetchers.get(0).getDataClass();
    }

    @Override
    public DataSource getDataSource() {
      return fetchers.get(0).getDataSource();
    }

    @Override
    public void onDataReady(Data data) {
      // A null result counts as a miss and moves on to the next fetcher instead of reaching the
      // callback.
      if (data != null) {
        callback.onDataReady(data);
      } else {
        startNextOrFail();
      }
    }

    @Override
    public void onLoadFailed(Exception exception) {
      exceptions.add(exception);
      startNextOrFail();
    }

    // Moves on to the next fetcher, or reports failure once all of them have been tried.
    private void startNextOrFail() {
      // Example: with 3 fetchers, currentIndex goes 0, 1, 2; a failure at 2 reports the error. The
      // list is copied because the pooled list goes back to the pool in cleanup().
      if (currentIndex < fetchers.size() - 1) {
        currentIndex++;
        loadData(priority, callback);
      } else {
        callback.onLoadFailed(new GlideException("Fetch failed", new ArrayList<>(exceptions)));
      }
    }
  }
}
