/*
 * Downloads ad images into the app's storage directory unless a matching copy is already there.
 * The three cache methods walk the ad list and pass each image URL with its checksum to
 * ensureImageCached. That method looks the file up by the last path segment of the URL, keeps it
 * when its checksum matches, and otherwise downloads it again. Any exception stops the rest of the
 * list without logging.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.network.image.ImageDownloader;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;

import java.io.File;
import java.util.ArrayList;

public class AdImageCache {

    public static void cacheAllImages(Context context, ArrayList<AdBasicDTO> ads) {
        try {
            for (AdBasicDTO ad : ads) {
                // Images and checksums are paired by index, so a checksum list shorter than its
                // image list throws and ends caching for all remaining ads.
                for (int i = 0; i < ad.getImageArray().size(); i++) {
                    ensureImageCached(context, (String) ad.getImageArray().get(i), (String) ad.getImgCheckSumArray().get(i));
                }

                for (int i = 0; i < ad.getImageLandArray().size(); i++) {
                    ensureImageCached(context, (String) ad.getImageLandArray().get(i), (String) ad.getImgLandCheckSumArray().get(i));
                }

                // Only view type 5 carries an icon image to cache.
                if (ad.getViewType() == 5) {
                    BannerImageDTO iconImage = ad.getIconImage();
                    ensureImageCached(context, iconImage.getImage(), iconImage.getImgCheckSum());
                }

                // 이미 파일이 존재하면 이미지다운로드를 하지 않는다.
                ensureImageCached(context, ad.getImgXbtn(), ad.getImgCheckXBtn());
            }
        } catch (Exception e) {

        }
    }

    public static void cacheMainImages(Context context, ArrayList<AdBasicDTO> ads) {
        try {
            for (AdBasicDTO ad : ads) {
                for (int i = 0; i < ad.getImageArray().size(); i++) {
                    ensureImageCached(context, (String) ad.getImageArray().get(i), (String) ad.getImgCheckSumArray().get(i));
                }

                if (ad.getViewType() == 5) {
                    BannerImageDTO iconImage = ad.getIconImage();
                    ensureImageCached(context, iconImage.getImage(), iconImage.getImgCheckSum());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the single portrait and landscape image fields and the close-button image, not the
     * image lists.
     */
    public static void cacheLandscapeImages(Context context, ArrayList<AdBasicDTO> ads) {
        try {
            for (AdBasicDTO ad : ads) {
                ensureImageCached(context, ad.getImage(), ad.getImgCheckSum());
                ensureImageCached(context, ad.getImage_land(), ad.getImgCheckSum_land());

                // 이미 파일이 존재하면 이미지다운로드를 하지 않는다.
                ensureImageCached(context, ad.getImgXbtn(), ad.getImgCheckXBtn());
            }
        } catch (Exception e) {

        }
    }

    public static boolean isFileCached(Context context, String key) {
        boolean isExist = false;
        try {
            File storage = StorageUtils.getStorageDir(context);
            File file = new File(storage, key);
            if (file.exists()) {
                // A zero-length file is deleted and reported as absent, so it gets downloaded
                // again.
                if (file.length() == 0) {
                    file.delete();
                }
                else {
                    isExist = true;
                }
            }
        } catch (Exception e) {
        }
        return isExist;
    }

    public static String extractFileName(String img) {
        String fileName = "";
        try {
            // Example: "a/b/c.png" gives "c.png". A string without '/' gives "", and a null string
            // also gives "" because the exception is swallowed.
            int pos = img.lastIndexOf('/');
            if (pos >= 0) {
                fileName = img.substring(pos + 1);
            }
        } catch (Exception e) {

        }

        return fileName;
    }

    private static void ensureImageCached(Context context, String url, String checksum) {
        boolean exists = false;

        try {
            // Nothing is done when either the URL or the checksum is empty, so an image without a
            // checksum is never cached here.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(checksum)) {
                ImageDownloader imageDownloader = new ImageDownloader(context);

                String fileName = extractFileName(url);
                exists = isFileCached(context, fileName);
                if (!exists) {
                    InternalLogger.logDebug("file " + fileName + " not found");
                    imageDownloader.download(url, checksum);
                } else {
                    // The path is the storage directory plus the extracted name, the same location
                    // isFileCached checked.
                    exists = DeviceUtils.verifyChecksum(StorageUtils.getStorageDir(context) + File.separator + fileName, checksum);
                    if (!exists) {
                        InternalLogger.logDebug("file " + fileName + " checksum error");
                        imageDownloader.download(url, checksum);
                    }
                }
            }

        }catch(Exception e){
            InternalLogger.logInfo("error");
        }
    }
}
