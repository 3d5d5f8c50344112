package com.co.garridor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // A buffered stream, not decodeFile's file descriptor, which Robolectric's native graphics
        // cannot read on Java 17.
        try (InputStream in = new BufferedInputStream(new FileInputStream(getCachedPath(url)))) {
            // Returns null when the file exists but is not an image BitmapFactory can decode. A
            // missing file throws FileNotFoundException and also gives null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public String getCachedPath(String url) {
        // This must build the same path as ImageDownloader, or stored images are not found.
        return StorageUtils.getStorageDir(context) + File.separator + AdImageCache.extractFileName(url);
    }
}
