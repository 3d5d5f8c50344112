package com.co.garridor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads ad images that ImageDownloader stored in the storage directory, keyed by file name.
 */
public class ImageCache {

    private final Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    /** A new bitmap of the cached file, or null when the file is missing or unreadable. */
    public Bitmap getBitmap(String url) {
        return BitmapFactory.decodeFile(getCachedPath(url));
    }

    public String getCachedPath(String url) {
        return StorageUtils.getStorageDir(context) + File.separator + AdImageCache.extractFileName(url);
    }
}
