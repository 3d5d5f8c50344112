package com.co.garridor.sdk.network.image;

import com.co.garridor.sdk.model.BannerImageDTO;

import java.util.ArrayList;

/**
 * Downloads a list of images one after the other; the listener hears the first failure or, when
 * all are stored, completion. The phase passed is the image URL concerned (the last one on
 * completion).
 */
public class ImageTask implements Runnable {

    public interface Listener {
        void onComplete(String phase);
        void onFailure(String phase);
    }

    private final ImageDownloader downloader;
    private final ArrayList<BannerImageDTO> images;
    private final Listener listener;

    ImageTask(ImageDownloader downloader, ArrayList<BannerImageDTO> images, Listener listener) {
        this.downloader = downloader;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public void run() {
        // An empty list calls onComplete("") at once.
        String phase = "";
        for (BannerImageDTO image : images) {
            phase = image.getImage();
            // The first failure stops the task. Images stored before it stay on disk.
            if (!downloader.download(image.getImage(), image.getImgCheckSum())) {
                if (listener != null) listener.onFailure(phase);
                return;
            }
        }
        if (listener != null) listener.onComplete(phase);
    }
}
