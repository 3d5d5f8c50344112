/*
 * Gathers device and app helpers: starting the background service once, intent flags, package and
 * storage checks, date arithmetic, MD5 file verification, operator lookup and resolving the
 * application key. Many methods catch exceptions and return a neutral value (false, 0 or an empty
 * string) instead of throwing. The app key lookup uses the same "swaPref" preferences file that
 * StorageUtils reads and writes.
 */
package com.co.garridor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.co.garridor.sdk.GarriDorService;
import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.common.CommonConfig;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

public class DeviceUtils {

  /**
   * Does nothing when CommonConfig.serviceEnabled is false. Otherwise it starts GarriDorService
   * only if the activity manager does not list it as running, and it logs any failure rather than
   * throwing it.
   */
  public static void startAdService(Context context) {
    if (CommonConfig.serviceEnabled) {
      try {
        if (!isServiceRunning(context, GarriDorService.class.getName())) {
          Intent intent = new Intent(context, GarriDorService.class);
          context.startService(intent);
        }
      } catch (Exception error) {
        InternalLogger.logWarning(error);
      }
    }
  }

  /**
   * Compares the full class name against every running service the system reports;
   * Integer.MAX_VALUE asks for the list with no cap.
   */
  private static boolean isServiceRunning(Context context, String serviceName) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    Iterator iter = manager.getRunningServices(Integer.MAX_VALUE).iterator();
    while (iter.hasNext()) {
      ActivityManager.RunningServiceInfo svc = (ActivityManager.RunningServiceInfo) iter.next();
      if (serviceName.equals(svc.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * setFlags replaces any flags already on the intent. From Honeycomb on, CLEAR_TASK clears the
   * target task before launch; older releases lack that flag, so NO_HISTORY and
   * EXCLUDE_FROM_RECENTS are set instead.
   */
  public static void setNewTaskFlags(android.content.Intent intent) {
    try {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      } else {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_NO_HISTORY
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * The package name is trimmed first. A package that is not installed gives false, and a disabled
   * one gives its enabled flag, which is also false.
   */
  public static boolean isPackageEnabled(Context context, String pkg) {
    try {
      android.content.pm.PackageManager pm = context.getPackageManager();
      ApplicationInfo info = pm.getApplicationInfo(pkg.trim(), PackageManager.GET_META_DATA);
      return info.enabled;
    } catch (PackageManager.NameNotFoundException notFound) {
      return false;
    }
  }

  public static boolean isExternalStorageMounted() {
    boolean mounted = false;
    try {
      mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    } catch (Exception ignored) {
    }
    return mounted;
  }

  /**
   * Returns whole minutes, truncated toward zero: 90 seconds gives 1, and an end before the start
   * gives a negative count. Null dates throw inside the try and give 0.
   */
  public static long getMinutesBetween(Date start, Date end) {
    try {
      long diffMs = getMillisBetween(start, end);
      return diffMs / 60000;
    } catch (Exception ignored) {
      return 0;
    }
  }

  public static int getHoursBetween(Date start, Date end) {
    try {
      long diffMs = getMillisBetween(start, end);
      // An hour is 3,600,000 ms, so 5,400,000 ms gives 1. The long quotient is narrowed to int.
      return (int) (diffMs / (60 * 60 * 1000));
    } catch (Exception ignored) {
      return 0;
    }
  }

  public static String formatDate(long timeMs) {
    // The pattern gives a 24-hour clock with zero-padded fields, formatted in the default time
    // zone.
    String pattern = "yyyy-MM-dd HH:mm:ss";
    return formatDateWithPattern(timeMs, pattern);
  }

  /**
   * Posts a Class.forName call to the main looper, so AsyncTask is loaded and initialised on the
   * main thread and not on the caller's thread.
   */
  public static void preloadAsyncTask() {
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable loader = new Runnable() {
      @Override
      public void run() {
        try {
          Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException cnfe) {
          InternalLogger.logWarning(cnfe);
        }
      }
    };
    handler.post(loader);
  }

  public static boolean verifyChecksum(String filePath, String expectedHash) {
    String actualHash = computeMd5(filePath);
    // An empty hash, which a read failure produces, never matches, even against an empty expected
    // value. The comparison ignores case, so uppercase expected hex is accepted.
    boolean matches = !TextUtils.isEmpty(actualHash) && actualHash.equalsIgnoreCase(expectedHash);
    InternalLogger.logInfo("checksum result : " + matches + " , filePath : " + filePath);
    return matches;
  }

  public static int randomInt(int min, int max) {
    // Both bounds are inclusive. Math.random() lies in [0,1), so for min 3 and max 5 the product
    // is below 3 and truncates to 0, 1 or 2, giving 3 to 5.
    return (int) (Math.random() * (max - min + 1)) + min;
  }

  public static int getMobileOperatorCode(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String netOp = tm.getNetworkOperator();
      if (!TextUtils.isEmpty(netOp)) {
        // The operator string is the MCC followed by the MNC digits, parsed whole as one integer.
        // A non-numeric value throws and falls through to 0.
        return Integer.parseInt(netOp);
      }
    } catch (Exception ignored) {
    }
    return 0;
  }

  /**
   * Checks three sources in order. A nonzero manifest meta-data value wins. Next comes a nonzero
   * key from the API class, which is also cached in preferences. Last is that cached value. A
   * result of 0 means no source had a key.
   */
  public static int getAppKey(Context context) {
    int fromManifest = readAppKeyFromManifest(context);
    if (fromManifest != 0) {
      return fromManifest;
    }
    SharedPreferences prefs = context.getSharedPreferences("swaPref", 0);
    int keyFromApi = GarriDor.getAppKey();
    if (keyFromApi != 0) {
      prefs.edit().putInt("swaAppKey", keyFromApi).apply();
      return keyFromApi;
    }
    int cached = prefs.getInt("swaAppKey", 0);
    if (cached != 0) {
      return cached;
    }
    return 0;
  }

  // --- Private helpers ---

  private static long getMillisBetween(Date start, Date end) {
    Calendar startCal = new GregorianCalendar();
    startCal.setTime(start);
    Calendar endCal = new GregorianCalendar();
    endCal.setTime(end);
    // The calendars hold exactly the given instants, so the result equals end.getTime() minus
    // start.getTime().
    return endCal.getTime().getTime() - startCal.getTime().getTime();
  }

  private static int readAppKeyFromManifest(Context context) {
    try {
      android.content.pm.PackageManager pm = context.getPackageManager();
      ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle meta = appInfo.metaData;
      // A manifest with no meta-data gives a null bundle, which throws here and returns 0.
      // Bundle.getInt returns 0 when the key is absent.
      return meta.getInt("GarriDor_Application_Key");
    } catch (Exception error) {
      InternalLogger.logWarning(error);
      return 0;
    }
  }

  private static String computeMd5(String filePath) {
    MessageDigest digest;
    FileInputStream stream = null;
    try {
      digest = java.security.MessageDigest.getInstance("MD5");
      File file = new File(filePath);
      stream = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      int bytesRead;
      while ((bytesRead = stream.read(buffer)) != -1) {
        digest.update(buffer, 0, bytesRead);
      }
      byte[] hashValue = digest.digest();
      // This hex string is built but not used; the one below is returned.
      StringBuffer hexDigest = new StringBuffer();
      for (int i = 0; i < hashValue.length; i++) {
        hexDigest.append(Integer.toString((hashValue[i] & 0xff) + 0x100, 16).substring(1));
      }
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < hashValue.length; i++) {
        // Masking with 0xff turns a signed byte such as -1 into 255, so its hex is "ff" rather
        // than a negative value. One-digit values get a leading zero, so each byte gives two
        // characters and the digest gives 32 in all.
        int byteValue = hashValue[i] & 0xff;
        String hexString = Integer.toHexString(byteValue);
        if (hexString.length() == 1) {
          result.append('0');
        }
        result.append(hexString);
      }
      return result.toString();
    } catch (Exception error) {
      error.getStackTrace();
    } finally {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
    // Reached only after an exception, so a missing or unreadable file gives callers an empty
    // string.
    return "";
  }

  private static String formatDateWithPattern(long timeMs, String pattern) {
    Date date = new Date(timeMs);
    Locale locale = new Locale("KOREAN", "KOREA");
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
    return sdf.format(date);
  }
}
