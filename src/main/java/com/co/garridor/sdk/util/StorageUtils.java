/*
 * Persists small values and text in app-private storage in three ways: the "swaPref"
 * SharedPreferences file, a properties file that stores each value with a type code, and plain
 * files under the app files directory. Getters read only what the matching setters wrote; the
 * property getters see only entries made by putPrefValue. Reads generally return a fallback such
 * as -1, "" or false instead of throwing.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.common.CommonConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

public class StorageUtils {

  public static File getStorageDir(Context context) {
    return getOrCreateDir(context, CommonConfig.storageDirName);
  }

  /**
   * Stores String.valueOf(value) followed by a type code, so putPrefValue(ctx, "n", 7) writes
   * "7,2". Each call reloads and rewrites the whole properties file.
   */
  public static void putPrefValue(Context context, String key, Object value) {
    savePropertyPair(context, key, String.valueOf(value), typeCodeOf(value));
  }

  public static void putPrefBoolean(Context context, String key, boolean value) {
    context.getSharedPreferences("swaPref", 0).edit().putBoolean(key, value).apply();
  }

  public static boolean getPrefBoolean(Context context, String key) {
    return context.getSharedPreferences("swaPref", 0).getBoolean(key, false);
  }

  /**
   * Needs at least two comma-separated parts, the value and its code, and returns only the first.
   * So a stored "a,b" comes back as "a". A missing key makes the split return null, and reading
   * its length throws into the catch, which gives "".
   */
  public static String getPropertyString(Context context, String key) {
    try {
      String[] parsed = loadPropertyValues(context, key);
      if (parsed.length >= 2) {
        return parsed[0];
      }
    } catch (Exception error) {
    }
    return "";
  }

  /**
   * For "7,2" this returns 7. A missing key, an entry with one part (for which firstValue gives
   * null) and non-numeric text all end in -1.
   */
  public static int getPropertyInt(Context context, String key) {
    try {
      return Integer.parseInt(firstValue(loadPropertyValues(context, key)));
    } catch (Exception ignored) {
      return -1;
    }
  }

  public static void putPrefInt(Context context, String key, int value) {
    context.getSharedPreferences("swaPref", 0).edit().putInt(key, value).apply();
  }

  public static int getPrefInt(Context context, String key) {
    // The default is -1, so a stored -1 cannot be told apart from a missing key.
    return context.getSharedPreferences("swaPref", 0).getInt(key, -1);
  }

  public static void putPrefLong(Context context, String key, long value) {
    context.getSharedPreferences("swaPref", 0).edit().putLong(key, value).apply();
  }

  public static long getPrefLong(Context context, String key) {
    return context.getSharedPreferences("swaPref", 0).getLong(key, -1);
  }

  public static void putPrefString(Context context, String key, String value) {
    context.getSharedPreferences("swaPref", 0).edit().putString(key, value).apply();
  }

  public static String getPrefString(Context context, String key) {
    // A missing key gives "", the same as a stored empty string.
    return context.getSharedPreferences("swaPref", 0).getString(key, "");
  }

  /**
   * Writes under the cache subdirectory of the files directory, creating it if absent, and
   * overwrites any existing file. getBytes uses the platform default charset. The result is true
   * only when the write completes.
   */
  public static boolean writeCacheFile(Context context, String content, String fileName) {
    FileOutputStream stream = null;
    boolean success = false;
    try {
      long started = System.currentTimeMillis();
      byte[] data = content.getBytes();
      File target = new File(getOrCreateDir(context, CommonConfig.cacheDirName), fileName);
      stream = new FileOutputStream(target);
      stream.write(data);
      InternalLogger.logDebug("걸린시간 : " + (System.currentTimeMillis() - started) + "ms");
      success = true;
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    } finally {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
    return success;
  }

  public static String readCacheFile(Context context, String fileName) {
    FileInputStream raw = null;
    BufferedInputStream input = null;
    try {
      raw = new FileInputStream(new File(getOrCreateDir(context, CommonConfig.cacheDirName), fileName));
      input = new BufferedInputStream(raw);
      // The array is sized by available() and filled by a single read. Any failure, including a
      // missing file, ends in the "" below.
      byte[] bytes = new byte[input.available()];
      raw.read(bytes);
      return new String(bytes);
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    } finally {
      try {
        raw.close();
        input.close();
      } catch (Exception ignored) {
      }
    }
    return "";
  }

  public static boolean writeInternalFile(Context context, String content, String fileName) {
    boolean success = false;
    FileOutputStream stream = null;
    try {
      long started = System.currentTimeMillis();
      byte[] data = content.getBytes();
      // MODE_PRIVATE replaces existing content and keeps the file readable only by this app.
      stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      stream.write(data);
      stream.close();
      InternalLogger.logDebug("걸린시간 : " + (System.currentTimeMillis() - started) + "ms");
      success = true;
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    } finally {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
    return success;
  }

  public static String readInternalFile(Context context, String fileName) {
    FileInputStream stream = null;
    BufferedInputStream input = null;
    try {
      stream = context.openFileInput(fileName);
      input = new BufferedInputStream(stream);
      byte[] bytes = new byte[input.available()];
      stream.read(bytes);
      return new String(bytes);
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    } finally {
      try {
        stream.close();
        input.close();
      } catch (Exception ignored) {
      }
    }
    return "";
  }

  public static void deleteInternalFile(Context context, String fileName) {
    // Context.deleteFile returns false when nothing was deleted; the result is only logged.
    InternalLogger.logDebug("file : " + fileName + " 삭제결과 : " + context.deleteFile(fileName));
  }

  // --- Private helpers ---

  private static Properties loadProperties(Context context, String fileName) {
    // A missing or unreadable file leaves the Properties empty, so the first save starts from
    // nothing.
    Properties props = new Properties();
    FileInputStream stream = null;
    try {
      stream = context.openFileInput(fileName);
      props.load(stream);
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    } finally {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
    return props;
  }

  private static void storeProperties(Context context, Properties props, String fileName,
      String comment) {
    FileOutputStream stream = null;
    try {
      stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      // Properties.store writes header comment lines before the entries and replaces the whole
      // file.
      props.store(stream, comment);
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    } finally {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
    }
  }

  private static File getOrCreateDir(Context context, String dirName) {
    File dir = new File(context.getFilesDir(), dirName);
    if (!dir.exists()) {
      // mkdirs also creates missing parents; its result is not checked, so a failure only shows up
      // when the file is opened.
      dir.mkdirs();
    }
    return dir;
  }

  // Values are stored as "value,typeCode".
  private static void savePropertyPair(Context context, String key, String value, int typeCode) {
    Properties props = loadProperties(context, "shallweadad.properties");
    props.setProperty(key, value + "," + typeCode);
    storeProperties(context, props, "shallweadad.properties", "");
  }

  private static String[] splitPropertyValue(String raw)
      throws NullPointerException, PatternSyntaxException {
    // Null or empty input gives null, which callers treat as a missing value.
    if (!TextUtils.isEmpty(raw)) {
      return raw.split(",");
    }
    return null;
  }

  /**
   * The codes are 1 String, 2 Integer, 3 Long, 4 Boolean and 5 String[]. Any other type, and null,
   * gives 0.
   */
  private static int typeCodeOf(Object value) {
    if (value instanceof String) {
      return 1;
    } else if (value instanceof Integer) {
      return 2;
    } else if (value instanceof Long) {
      return 3;
    } else if (value instanceof Boolean) {
      return 4;
    } else if (value instanceof String[]) {
      return 5;
    }
    return 0;
  }

  private static String[] loadPropertyValues(Context context, String key) {
    Properties props = loadProperties(context, "shallweadad.properties");
    // The {""} default is replaced by the split result, which can be null.
    String[] result = {""};
    try {
      result = splitPropertyValue(props.getProperty(key));
    } catch (Exception error) {
      InternalLogger.logWarning(error);
    }
    return result;
  }

  private static String firstValue(String[] values) {
    // A one-element array, such as one from a stored value with no comma, gives null.
    if (values.length >= 2) {
      return values[0];
    }
    return null;
  }
}
