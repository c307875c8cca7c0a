/*
 * Maps cache keys to hex SHA-256 strings usable as disk file names, and remembers recent results
 * in an LRU cache. On a cache miss, getSafeKey hashes the key with a MessageDigest borrowed from a
 * thread-safe pool, then stores the result. Only the cache get and put are locked, so hashing
 * itself runs unlocked.
 */
package com.bumptech.glide.load.engine.b;

import android.support.v4.util.Pools;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates a "safe" key for disk cache keys based on cache keys that may contain illegal filename
 * characters or may be otherwise unsafe to write directly to disk. Every key is hashed with
 * SHA-256 and the results are cached.
 */
public class SafeKeyGenerator {
  private final LruCache<Key, String> loadIdToSafeHash =
      new LruCache<>(1000);
  private final Pools.Pool<PoolableDigestContainer> digestPool = FactoryPools.threadSafe(10,
      new FactoryPools.Factory<PoolableDigestContainer>() {
        @Override
        public PoolableDigestContainer create() {
          try {
            // Every Java platform must offer SHA-256, so this wrapped exception is not expected in
            // practice.
            return new PoolableDigestContainer(MessageDigest.getInstance("SHA-256"));
          } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
          }
        }
      });

  public String getSafeKey(Key key) {
    String safeKey;
    synchronized (loadIdToSafeHash) {
      safeKey = loadIdToSafeHash.get(key);
    }
    if (safeKey == null) {
      safeKey = calculateHexStringDigest(key);
    }
    synchronized (loadIdToSafeHash) {
      loadIdToSafeHash.put(key, safeKey);
    }
    return safeKey;
  }

  private String calculateHexStringDigest(Key key) {
    PoolableDigestContainer digestHolder = digestPool.acquire();
    try {
      key.updateDiskCacheKey(digestHolder.messageDigest);
      // digest() also resets the MessageDigest, so the container goes back to the pool ready for
      // the next key.
      return Util.sha256BytesToHex(digestHolder.messageDigest.digest());
    } finally {
      // The finally block returns the container to the pool even when updateDiskCacheKey throws.
      digestPool.release(digestHolder);
    }
  }

  private static final class PoolableDigestContainer implements FactoryPools.Poolable {
    private final StateVerifier stateVerifier = StateVerifier.newInstance();
    final MessageDigest messageDigest;

    PoolableDigestContainer(MessageDigest messageDigest) {
      this.messageDigest = messageDigest;
    }

    @Override
    public StateVerifier getVerifier() {
      return stateVerifier;
    }
  }

}
