package com.co.garridor.sdk.network.image;

import android.content.Context;

import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.util.AdImageCache;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Stores ad images in the storage directory under their file name, where ImageCache reads them.
 * A file whose MD5 does not match the server's checksum is deleted.
 */
public class ImageDownloader {

    private final Context context;
    private ImageTask.Listener listener;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    public void setListener(ImageTask.Listener listener) {
        this.listener = listener;
    }

    /** Downloads the images on a background thread and then tells the listener. */
    public void download(ArrayList<BannerImageDTO> images) {
        // The task gets the listener as it is at this call, so a later setListener does not reach
        // a running download.
        new Thread(new ImageTask(this, images, listener)).start();
    }

    /** Downloads one image on the calling thread; true when it is stored with the right checksum. */
    public boolean download(String url, String checksum) {
        // The file name comes from the URL alone, so two URLs with the same file name overwrite
        // each other's file.
        File file = new File(StorageUtils.getStorageDir(context), AdImageCache.extractFileName(url));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // This blocks on network I/O, so it must not run on Android's main thread.
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
            // Any exception deletes the file, so a partial download is never left behind.
            file.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // The checksum is checked only after the whole file is written and the connection is
        // closed.
        if (!DeviceUtils.verifyChecksum(file.getPath(), checksum)) {
            file.delete();
            return false;
        }
        return true;
    }
}
