/*
 * Gates Android log output behind debug flags. The deprecated top-level methods check
 * Constant.DEBUG and log with the caller's tag unchanged. The nested Network, Info and Data
 * classes each read their own boolean field from the module's BuildConfig class by reflection,
 * once, at class initialization. They forward to shared helpers that prefix the tag and skip the
 * call when the flag is false. If the class or field cannot be read, Network and Info default to
 * logging and Data defaults to silence.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import com.valrovan.sdk.common.Constant;
import com.valrovan.official.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class LogUtil {

    /**
     * Null if the lookup below fails; the nested classes' getField calls then throw
     * NullPointerException, which their catch blocks turn into the default flag.
     */
    static Class<?> buildConfig;

    static {
        try {
            buildConfig = Class.forName("com.valrovan.sdk.BuildConfig");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Logs with the raw tag and no prefix, and is gated by the global Constant.DEBUG rather than a
     * category flag.
     */
    @Deprecated
    public static void i(String TAG, String msg) {
        if (Constant.DEBUG) {
            Log.i(TAG, msg);
        }
    }

    @Deprecated
    public static void d(String TAG, String msg) {
        if (Constant.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Deprecated
    public static void v(String TAG, String msg) {
        if (Constant.DEBUG) {
            Log.v(TAG, msg);
        }
    }

    @Deprecated
    public static void e(String TAG, String msg) {
        if (Constant.DEBUG) {
            Log.e(TAG, msg);
        }
    }

    @Deprecated
    public static void w(String TAG, String msg) {
        if (Constant.DEBUG) {
            Log.w(TAG, msg);
        }
    }

    @Deprecated
    public static void iKeyValue(final String TAG, String key, String value) {
        if (Constant.DEBUG) {
            Log.i(TAG, key + " = " + value);
        }
    }

    /**
     * Shared bodies for the three category classes; each method takes the flag as a parameter so
     * one implementation serves all of them.
     */
    private static class Abstract {
        private static final String TAG_PREFIX = "lnsdk-";

        private static String t(String tag) {
            // Tag "Http" is logged as "lnsdk-Http".
            return TAG_PREFIX + tag;
        }

        public static void i(boolean logDebug, String TAG, String msg) {
            if (logDebug) {
                // String.valueOf makes a null message log as the text "null".
                Log.i(t(TAG), String.valueOf(msg));
            }
        }

        public static void w(boolean logDebug, String TAG, String msg) {
            if (logDebug) {
                Log.w(t(TAG), String.valueOf(msg));
            }
        }

        public static void e(boolean logDebug, String TAG, String msg) {
            if (logDebug) {
                Log.e(t(TAG), String.valueOf(msg));
            }
        }

        public static void iKeyValue(boolean logDebug, final String TAG, String key, String value) {
            if (logDebug) {
                // Joins with "=" and no spaces, unlike the deprecated iKeyValue; key "uid" and
                // value "7" give "uid=7".
                Log.i(t(TAG), key + "=" + value);
            }
        }

        public static void iMap(boolean logDebug, final String TAG, String textTitle, Map<String, String> map) {
            if (logDebug) {
                // Copies the entries into a JSONObject so the map logs as one JSON line; title
                // "params" and map {a=1} give params={"a":"1"}. An empty title drops the prefix. A
                // null map or a put failure is printed to stderr and nothing is logged.
                JSONObject jsonObject = new JSONObject();
                try {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    String text = StringUtils.isEmpty(textTitle) ? "" : textTitle + "=";
                    Log.i(t(TAG), text + jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class Network extends Abstract {
        /**
         * Public and non-final, so callers can switch this category on or off at runtime after the
         * static block has set it.
         */
        public static boolean DEBUG;
        static{
            try {
                // Any failure, including a missing field or a value that is not a Boolean (the
                // cast then throws), enables network logging.
                DEBUG = (boolean) buildConfig.getField("NETWORK_DEBUG").get(null);
            } catch (Exception e) {
                DEBUG = true;
            }
        }

        public static void i(String TAG, String msg) {
            Abstract.i(DEBUG, TAG, msg);
        }

        public static void w(String TAG, String msg) {
            Abstract.w(DEBUG, TAG, msg);
        }

        public static void e(String TAG, String msg) {
            Abstract.e(DEBUG, TAG, msg);
        }

        public static void iKeyValue(final String TAG, String key, String value) {
            Abstract.iKeyValue(DEBUG, TAG, key, value);
        }

        public static void iMap(final String TAG, String textTitle, Map<String, String> map) {
            Abstract.iMap(DEBUG, TAG, textTitle, map);
        }
    }

    public static class Info extends Abstract {
        public static boolean DEBUG;

        static {
            try {
                // Like Network but reads INFO_DEBUG, and also falls back to logging when it cannot
                // be read.
                DEBUG = (boolean) buildConfig.getField("INFO_DEBUG").get(null);
            } catch (Exception e) {
                DEBUG = true;
            }
        }

        public static void i(String TAG, String msg) {
            Abstract.i(DEBUG, TAG, msg);
        }

        public static void w(String TAG, String msg) {
            Abstract.w(DEBUG, TAG, msg);
        }

        public static void e(String TAG, String msg) {
            Abstract.e(DEBUG, TAG, msg);
        }

        public static void iKeyValue(final String TAG, String key, String value) {
            Abstract.iKeyValue(DEBUG, TAG, key, value);
        }

        public static void iMap(final String TAG, String textTitle, Map<String, String> map) {
            Abstract.iMap(DEBUG, TAG, textTitle, map);
        }
    }

    public static class Data extends Abstract {
        public static boolean DEBUG;

        static {
            try {
                // Unlike the other two categories, an unreadable DATA_DEBUG falls back to false,
                // so data logging stays off unless the build enables it.
                DEBUG = (boolean) buildConfig.getField("DATA_DEBUG").get(null);
            } catch (Exception e) {
                DEBUG = false;
            }
        }

        public static void i(String TAG, String msg) {
            Abstract.i(DEBUG, TAG, msg);
        }

        public static void w(String TAG, String msg) {
            Abstract.w(DEBUG, TAG, msg);
        }

        public static void e(String TAG, String msg) {
            Abstract.e(DEBUG, TAG, msg);
        }

        public static void iKeyValue(final String TAG, String key, String value) {
            Abstract.iKeyValue(DEBUG, TAG, key, value);
        }

        public static void iMap(final String TAG, String textTitle, Map<String, String> map) {
            Abstract.iMap(DEBUG, TAG, textTitle, map);
        }
    }
}
