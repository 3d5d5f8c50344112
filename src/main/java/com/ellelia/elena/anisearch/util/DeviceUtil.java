/*
 * Gathers static device and app helpers. These include a package version lookup that also stores
 * the version name, code and label in static fields, a Wi-Fi MAC address lookup cached in
 * wifiMacAddress, the Android ID, network state, screen metrics, dp conversion, bitmap scaling,
 * EXIF-based rotation, and a rewrite that downsamples a photo file in place. getOptimalBitmapFile
 * builds on getDeviceWidth, getDeviceHeight, rotate and exifOrientationToDegrees, and
 * getDeviceOptimalResizedBitmap builds on dpToPx. The APP_ fields keep their initial values until
 * getAppVersion or getAppVersionName runs.
 */
package com.ellelia.elena.anisearch.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class DeviceUtil {
    public static String APP_PUSH_KEY  = "";
    public static String APP_VERSION = "NONE";
    public static int APP_VERSION_CODE;
    public static String APP_NANE = "NONE";
    
    public static String wifiMacAddress;
    /**
     * Tries of the current lookup; each lookup starts again from 0 and stops at 3.
     */
    static int retryCount = 0;

    /**
     * Ignores its argument and returns the static APP_PUSH_KEY field.
     */
    public static String getAppPushKey(Application app) {
        return APP_PUSH_KEY;
    }

    /**
     * Get current application definition version
     */
    public static int getAppVersion(Application app) {
        // Refreshes all three APP_ fields as a side effect. It returns -1 when the package is not
        // found, leaving the fields unchanged.
        PackageInfo pinfo = null;
        try {
            pinfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            APP_VERSION = pinfo.versionName;
            APP_VERSION_CODE = pinfo.versionCode;
            APP_NANE = pinfo.applicationInfo.loadLabel(app.getPackageManager()).toString();
            return APP_VERSION_CODE;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Does the same refresh as getAppVersion, but on failure returns whatever APP_VERSION already
     * holds, which is "NONE" if no lookup has succeeded yet.
     */
    public static String getAppVersionName(Application app) {
        PackageInfo pinfo = null;
        try {
            pinfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            APP_VERSION = pinfo.versionName;
            APP_VERSION_CODE = pinfo.versionCode;
            APP_NANE = pinfo.applicationInfo.loadLabel(app.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return APP_VERSION;
        }
        return APP_VERSION;
    }

    public static String getWifiMacAddress(Context context) {
        // A cached, non-empty address returns at once and skips every Wi-Fi call below.
        if (StringUtil.isNotEmpty(wifiMacAddress))
            return wifiMacAddress;

        WifiManager wifiMan;
        try {
            wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            boolean changeWifistatus = false;

            // Wi-Fi is switched on only for the lookup, and changeWifistatus records this so the
            // off state is restored afterwards.
            if (!wifiMan.isWifiEnabled()) {
                wifiMan.setWifiEnabled(true);
                changeWifistatus = true;
            }

            retryCount = 0;
            // Polls every 500 ms and stops after the third try even if the address is still null,
            // so a lookup that keeps failing sleeps about 1.5 s on the calling thread.
            while (wifiMacAddress == null) {

                retryCount += 1;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }

                wifiMacAddress = wifiMan.getConnectionInfo().getMacAddress();
                if (retryCount == 3)
                    break;
            }

            if (changeWifistatus) {
                wifiMan.setWifiEnabled(false);
            }

            Log.v("wifiMacAddress", "" + wifiMacAddress);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return wifiMacAddress;
    }

    public static String getDeviceId(Context ctx) {
        String device_id = "";
        try {
            device_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            device_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return device_id;
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Also true while a connection is still being set up; false when no network is active.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static int getDeviceWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDeviceDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts the requested size from dp to pixels, then keeps the aspect ratio by recomputing
     * one side from the other. For a landscape source the height is kept and the width is scaled;
     * otherwise the width is kept. For example, a 1000x500 source with 100 dp for both sides at
     * density 2 gives dstHeight 200 and dstWidth 1000 * (200 / 500) = 400.
     */
    public static Bitmap getDeviceOptimalResizedBitmap(Context ctx, Bitmap originalImage, int width, int height) {
        int dstWidth = dpToPx(ctx, width);
        int dstHeight = dpToPx(ctx, height);
        int originalImageWidth = originalImage.getWidth();
        int originalImageHeight = originalImage.getHeight();

        if (originalImageWidth > originalImageHeight) {
            dstWidth = (int)((float)originalImageWidth * ((float)dstHeight / (float)originalImageHeight));
        } else {
            dstHeight = (int)((float)originalImageHeight * ((float)dstWidth / (float)originalImageWidth));
        }

        return Bitmap.createScaledBitmap(originalImage, dstWidth, dstHeight, true);
    }

    /**
     * Decodes the file at a reduced size, optionally fixes its EXIF rotation, then overwrites the
     * same file with the JPEG. A file that does not decode is left as it is, and null is returned.
     */
    public static Bitmap getOptimalBitmapFile(Context ctx, String filePath, boolean isRotate) {
        // The first decode reads only the bounds, so no pixels are allocated; outWidth and
        // outHeight then set the sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);

        // Uses integer division against the screen size. A 4000x3000 photo on a 1080x1920 screen
        // gives factors 3 and 1, so finalFactor is 3 and inSampleSize becomes 2.
        int widthFactor = options.outWidth / getDeviceWidth(ctx);
        int heightFactor = options.outHeight / getDeviceHeight(ctx);
        int finalFactor = (widthFactor > heightFactor) ? widthFactor : heightFactor;

        if (finalFactor >= 8) {
            options.inSampleSize = 8;
        } else if (finalFactor >= 6) {
            options.inSampleSize = 6;
        } else if (finalFactor >= 4) {
            options.inSampleSize = 4;
        } else if (finalFactor >= 2) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 1;
        }

        // The second decode uses the chosen inSampleSize to load the reduced pixels; a null result
        // means the file did not decode.
        options.inJustDecodeBounds = false;

        Bitmap resizedBitmap = BitmapFactory.decodeFile(filePath, options);
        if (resizedBitmap == null)
            return null;

        FileOutputStream out = null;
        try {
            // A missing orientation tag defaults to ORIENTATION_NORMAL, which maps to 0 degrees
            // and leaves the bitmap as it is.
            if (isRotate) {
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                resizedBitmap = rotate(resizedBitmap,exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL)));
            }
            // Opened only after the EXIF data is read, since opening the stream empties the file.
            out = new FileOutputStream(filePath);
            // Writes the source path back as JPEG at quality 100, whatever its original format, so
            // later reads of that path get the reduced, rotated image.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Returned even when the file could not be opened for writing; in that case the file on
        // disk keeps its old contents.
        return resizedBitmap;
    }

    /**
     * Rotates about the center. When createBitmap returns a new bitmap the source is recycled, so
     * callers must not use the bitmap they passed in afterwards. For 0 degrees, null input or an
     * OutOfMemoryError, the input is returned unchanged.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2,
                    (float) b.getHeight() / 2);
            try {
                Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), m, true);
                if (b != rotated) {
                    b.recycle();
                    b = rotated;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return b;
    }

    /**
     * A null context skips everything. Otherwise focus is cleared, and the keyboard is requested
     * and focus taken again only when the view is currently shown.
     */
    public static void showVirtualKeyboard(Context ctx, View view) {
        if (ctx != null) {
            InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            view.clearFocus();

            if (view.isShown()) {
                mgr.showSoftInput(view, 0);
                view.requestFocus();
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Multiplies by display density and truncates: 15 dp at density 1.5 gives 22.5, returned
        // as 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Only the three plain rotation tags map to degrees; flipped, transposed, normal and unknown
     * values all give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
