package com.co.garridor.sdk.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdEventTracker;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.StorageUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * GIF file helpers, and the choice of the exit ad to show.
 */
public class GifUtil {

    public static boolean isGif(String url) {
        // Only the ending is checked, ignoring case. For example, "a.GIF" passes but "a.gif?x=1"
        // does not.
        return url != null && url.toLowerCase().endsWith(".gif");
    }

    /** The file's bytes for GifImageView.setGif, or null when it cannot be read. */
    public static byte[] loadGif(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // Sized from the file's length when it is read, and read whole into memory.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                // read may return fewer bytes than asked for, so it loops until the buffer is full
                // or the stream ends.
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return data;
            } finally {
                // Closed in finally so a failed read still releases the stream.
                in.close();
            }
        } catch (IOException e) {
            // Any IOException, a missing file included, yields null.
            InternalLogger.logError(e);
            return null;
        }
    }

    /**
     * True when the user chose "do not show" today for one of these ads (stored in
     * notShowExitIds as id -> yyyyMMdd); that blocks the exit ad for the day.
     */
    public static boolean hasBlockingAd(Context context, ArrayList<AdBasicDTO> ads) {
        String stored = StorageUtils.getPrefString(context, "notShowExitIds");
        // Nothing stored means nothing is blocked.
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        try {
            JSONObject notShow = new JSONObject(stored);
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            for (AdBasicDTO ad : ads) {
                // One ad marked today is enough to block the exit ad for the day.
                if (today.equals(notShow.optString(String.valueOf(ad.getId())))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Unparsable JSON is logged and counts as not blocked.
            InternalLogger.logError(e);
        }
        return false;
    }

    /** Removes the ads AdEventTracker does not find eligible. */
    public static void filterAds(Context context, ArrayList<AdBasicDTO> ads) {
        // Removes in place through the iterator, so the caller's list is changed.
        Iterator<AdBasicDTO> iterator = ads.iterator();
        while (iterator.hasNext()) {
            if (!AdEventTracker.getInstance().isAdEligible(context, iterator.next())) {
                iterator.remove();
            }
        }
    }

    /** Selection type 1 takes the first ad in the server's order; any other picks one at random. */
    public static AdBasicDTO selectAd(Context context, ArrayList<AdBasicDTO> ads, int selectionType) {
        if (ads.isEmpty()) {
            // Null when filtering left no ad.
            return null;
        }
        if (selectionType == 1) {
            return ads.get(0);
        }
        // The bounds passed are 0 and size - 1, the list's first and last index.
        return ads.get(DeviceUtils.randomInt(0, ads.size() - 1));
    }
}
