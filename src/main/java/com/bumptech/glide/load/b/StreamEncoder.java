/*
 * Copies an input stream into a file through a byte buffer borrowed from the shared pool, and
 * returns true only when every read, every write and the close end without an IOException.
 */
package com.bumptech.glide.load.b;

import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An encoder that writes {@link InputStream}s to a file.
 */
public class StreamEncoder implements Encoder<InputStream> {
  private final ArrayPool byteArrayPool;

  public StreamEncoder(ArrayPool byteArrayPool) {
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean encode(InputStream data, File file, Options options) {
    OutputStream os = null;
    boolean success = false;
    // The borrowed buffer must go back to the pool, which the put in the finally block does on
    // success and on failure alike.
    byte[] buffer = byteArrayPool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, byte[].class);
    try {
      os = new FileOutputStream(file);
      int read;
      while ((read = data.read(buffer)) != -1) {
        // Writes only the count just read, since a read can fill less than the whole buffer.
        os.write(buffer, 0, read);
      }
      // Closing inside the try lets a failure while flushing to disk reach the catch and leave
      // success false.
      os.close();
      success = true;
    } catch (IOException e) {
      if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
        Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
      }
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          // Do nothing.
        }
      }
      byteArrayPool.put(buffer, byte[].class);
    }
    return success;
  }
}
