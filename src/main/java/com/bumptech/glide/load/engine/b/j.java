package com.bumptech.glide.load.engine.b;

import android.support.v4.util.Pools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates a "safe" key for disk cache keys based on cache keys that may contain illegal filename
 * characters or may be otherwise unsafe to write directly to disk. Every key is hashed with
 * SHA-256 and the results are cached.
 */
public class j {
  private final com.bumptech.glide.h.e<com.bumptech.glide.load.g, String> a_4 =
      new com.bumptech.glide.h.e<>(1000);
  /**
   * MessageDigest instances keep state between calls, so each hash borrows its own holder from
   * this pool.
   */
  private final Pools.Pool<a> b_3 = com.bumptech.glide.h.a.a.b(10,
      new com.bumptech.glide.h.a.a.a_2() {
        @Override
        public Object b() {
          try {
            return new a(MessageDigest.getInstance("SHA-256"));
          } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide SHA-256, so this is not expected to happen.
            throw new RuntimeException(e);
          }
        }
      });

  public String a(com.bumptech.glide.load.g key) {
    String safeKey;
    // The lock is released while hashing, so two threads may compute the same key; both get the
    // same string, so the second put stores an equal value.
    synchronized (a_4) {
      safeKey = a_4.b(key);
    }
    if (safeKey == null) {
      safeKey = b(key);
    }
    synchronized (a_4) {
      a_4.b(key, safeKey);
    }
    return safeKey;
  }

  private String b(com.bumptech.glide.load.g key) {
    a digestHolder = b_3.acquire();
    try {
      key.a(digestHolder.a);
      // digest() also resets the MessageDigest, so the holder can go back to the pool ready for
      // reuse.
      return com.bumptech.glide.h.i.a(digestHolder.a.digest());
    } finally {
      b_3.release(digestHolder);
    }
  }

  private static final class a implements com.bumptech.glide.h.a.a.c {
    private final com.bumptech.glide.h.a.b b_3 = com.bumptech.glide.h.a.b.a();
    final MessageDigest a;

    a(MessageDigest messageDigest) {
      this.a = messageDigest;
    }

    @Override
    public com.bumptech.glide.h.a.b a_() {
      return b_3;
    }
  }

}
