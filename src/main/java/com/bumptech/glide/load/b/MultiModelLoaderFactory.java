package com.bumptech.glide.load.b;

import android.support.v4.util.Pools;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains all known model loaders for translating user provided models into concrete data types
 * that can be handed to fetchers to load the resources represented by the data.
 */
public class MultiModelLoaderFactory {
  private final Factory factory;
  /**
   * Order matters: entries are matched in list order, and the merged loader tries them in that
   * order.
   */
  private final List<Entry<?, ?>> entries = new ArrayList<>();
  /**
   * Entries whose factory is running now, so a factory that asks this registry for a loader of its
   * own type does not recurse forever.
   */
  private final Set<Entry<?, ?>> alreadyUsedEntries = new HashSet<>();
  private final Pools.Pool<List<Exception>> exceptionListPool;
  private static final Factory DEFAULT_FACTORY = new Factory();
  private static final ModelLoader<Object, Object> EMPTY_MODEL_LOADER =
      new EmptyModelLoader();

  public MultiModelLoaderFactory(Pools.Pool<List<Exception>> exceptionListPool) {
    this(exceptionListPool, DEFAULT_FACTORY);
  }

  MultiModelLoaderFactory(
      Pools.Pool<List<Exception>> listPool,
      Factory factory) {
    this.exceptionListPool = listPool;
    this.factory = factory;
  }

  synchronized <Model, Data> void append(Class<Model> modelClass, Class<Data> dataClass,
      ModelLoaderFactory<Model, Data> factory) {
    add(modelClass, dataClass, factory, true /*append*/);
  }

  private <Model, Data> void add(
      Class<Model> modelClass,
      Class<Data> dataClass,
      ModelLoaderFactory<Model, Data> factory,
      boolean append) {
    Entry<Model, Data> entry = new Entry<>(modelClass, dataClass, factory);
    // Example: with entries [A, B], appending C gives [A, B, C], while prepending gives [C, A, B].
    entries.add(append ? entries.size() : 0, entry);
  }

  /**
   * One loader per entry whose model class accepts modelClass, in registration order; their data
   * types may differ.
   */
  synchronized <A> List<ModelLoader<A, ?>> build(Class<A> modelClass) {
    try {
      List<ModelLoader<A, ?>> loaders = new ArrayList<>();
      for (Entry<?, ?> entry : entries) {
        // Entries that are already being built further up the call chain are skipped, so that a
        // recursive request for a loader can't build an infinitely long chain.
        if (alreadyUsedEntries.contains(entry)) {
          continue;
        }
        if (entry.handles(modelClass)) {
          alreadyUsedEntries.add(entry);
          loaders.add(this.<A, Object>build((Entry<A, ?>) entry));
          alreadyUsedEntries.remove(entry);
        }
      }
      return loaders;
    } catch (Throwable t) {
      // Clear all entries marked as in use so that they don't prevent a valid loader from being
      // created later.
      alreadyUsedEntries.clear();
      throw t;
    }
  }

  synchronized List<Class<?>> getDataClasses(Class<?> modelClass) {
    List<Class<?>> result = new ArrayList<>();
    for (Entry<?, ?> entry : entries) {
      // Collects each data class once, in the order it was first registered.
      if (!result.contains(entry.dataClass) && entry.handles(modelClass)) {
        result.add(entry.dataClass);
      }
    }
    return result;
  }

  public synchronized <Model, Data> ModelLoader<Model, Data> build(Class<Model> modelClass,
      Class<Data> dataClass) {
    try {
      List<ModelLoader<Model, Data>> modelLoaders = new ArrayList<>();
      boolean ignoredAnyEntries = false;
      for (Entry<?, ?> entry : entries) {
        // Entries that are already being built further up the call chain are skipped, so that a
        // recursive request for a loader can't build an infinitely long chain.
        if (alreadyUsedEntries.contains(entry)) {
          ignoredAnyEntries = true;
          continue;
        }
        if (entry.handles(modelClass, dataClass)) {
          alreadyUsedEntries.add(entry);
          modelLoaders.add(this.<Model, Data>build((Entry<Model, Data>) entry));
          alreadyUsedEntries.remove(entry);
        }
      }
      // Several matches are merged into one MultiModelLoader that tries them in order.
      if (modelLoaders.size() > 1) {
        return factory.build(modelLoaders, exceptionListPool);
      } else if (modelLoaders.size() == 1) {
        return modelLoaders.get(0);
      } else if (ignoredAnyEntries) {
        // Entries were skipped to avoid infinite recursion and no other loader was found, so an
        // empty loader is returned instead of failing.
        return emptyModelLoader();
      } else {
        throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
      }
    } catch (Throwable t) {
      // Clear all entries marked as in use so that they don't prevent a valid loader from being
      // created later.
      alreadyUsedEntries.clear();
      throw t;
    }
  }

  /**
   * The factory gets this registry and may call back into it, which is why callers mark the entry
   * in alreadyUsedEntries first.
   */
  private <Model, Data> ModelLoader<Model, Data> build(Entry<?, ?> entry) {
    //noinspection unchecked
    return (ModelLoader<Model, Data>) Preconditions.checkNotNull(entry.factory.build(this));
  }

  @SuppressWarnings("unchecked")
  private static <Model, Data> ModelLoader<Model, Data> emptyModelLoader() {
    return (ModelLoader<Model, Data>) EMPTY_MODEL_LOADER;
  }

  /**
   * Handles nothing and never returns data. It never touches its arguments, so one shared instance
   * is cast to any type.
   */
  private static class EmptyModelLoader implements ModelLoader<Object, Object> {

    EmptyModelLoader() { }

    @Override
    public LoadData<Object> buildLoadData(Object o, int width, int height, Options options) {
      return null;
    }

    @Override
    public boolean handles(Object o) {
      return false;
    }
  }

  /**
   * Builds the merged loader, so the package-private constructor can be given another factory.
   */
  static class Factory {
    public <Model, Data> MultiModelLoader<Model, Data> build(List<ModelLoader<Model, Data>> modelLoaders,
        Pools.Pool<List<Exception>> exceptionListPool) {
      return new MultiModelLoader<>(modelLoaders, exceptionListPool);
    }
  }

  private static class Entry<Model, Data> {
    private final Class<Model> modelClass;
    final Class<Data> dataClass;
    final ModelLoaderFactory<Model, Data> factory;

    public Entry(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<Model, Data> factory) {
      this.modelClass = modelClass;
      this.dataClass = dataClass;
      this.factory = factory;
    }

    public boolean handles(Class<?> modelClass, Class<?> dataClass) {
      // Matches when the registered classes are the same as or supertypes of the requested ones;
      // an entry for Object accepts any model.
      return handles(modelClass) && this.dataClass.isAssignableFrom(dataClass);
    }

    public boolean handles(Class<?> modelClass) {
      return this.modelClass.isAssignableFrom(modelClass);
    }
  }

}
