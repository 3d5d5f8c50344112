/*
 * Loads PNG images from the classpath under /assets/ as bitmaps. getAssetBitmapByType maps a
 * numeric type to a file name and hands it to loadAssetBitmap. That method opens the resource
 * twice: the first pass reads only the dimensions, and the second decodes pixels at a sample size
 * chosen from them.
 */
package com.co.garridor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

  /**
   * Types 2, 3 and 4 each pick their own file; any other value, including 0 or a negative, falls
   * back to btn_detail.png.
   */
  public static Bitmap getAssetBitmapByType(int formatType) {
    String fileName;
    if (formatType == 2) {
      fileName = "btn_app.png";
    } else if (formatType == 3) {
      fileName = "test_shortcut.png";
    } else if (formatType == 4) {
      fileName = "test_coupon.png";
    } else {
      fileName = "btn_detail.png";
    }
    return loadAssetBitmap(fileName);
  }

  public static Bitmap loadAssetBitmap(String fileName) {
    InputStream stream = null;
    try {
      stream = BitmapLoader.class.getResourceAsStream("/assets/" + fileName);
      BitmapFactory.Options metaOpts = new BitmapFactory.Options();
      metaOpts.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(stream, null, metaOpts);

      int sampleSize = 1;
      // A side over 2000 pixels halves both dimensions, so a 3000x1500 image decodes at 1500x750.
      if (metaOpts.outWidth > 2000 || metaOpts.outHeight > 2000) {
        sampleSize = 2;
      }

      stream = BitmapLoader.class.getResourceAsStream("/assets/" + fileName);
      BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
      // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
      decodeOpts.inPreferredConfig = Bitmap.Config.RGB_565;
      decodeOpts.inSampleSize = sampleSize;
      return BitmapFactory.decodeStream(stream, null, decodeOpts);

    } catch (Exception error) {
      InternalLogger.logWarning(error);
      return null;
    } catch (OutOfMemoryError memError) {
      InternalLogger.logWarning(memError);
      return null;
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ioError) {
          InternalLogger.logWarning(ioError);
        }
      }
    }
  }
}
