package com.bumptech.glide.load.b;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An encoder that writes {@link InputStream}s to a file.
 */
public class s implements com.bumptech.glide.load.d<InputStream> {
  private final com.bumptech.glide.load.engine.a.b a;

  public s(com.bumptech.glide.load.engine.a.b byteArrayPool) {
    this.a = byteArrayPool;
  }

  @Override
  public boolean a(InputStream data, File file, com.bumptech.glide.load.i options) {
    OutputStream os = null;
    boolean success = false;
    // A 64 KiB buffer is borrowed from the pool and is always given back in the finally block.
    byte[] buffer = a.a(65536, byte[].class);
    try {
      os = new FileOutputStream(file);
      int read;
      while ((read = data.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      // Closing inside the try means a failed close also makes the result false.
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
      a.a(buffer, byte[].class);
    }
    // False on any IOException; the file may then be partly written.
    return success;
  }
}
