/*
 * Reads values from the manifest's application meta-data, opens the app's Google Play page, stores
 * the auto-login flag and answers two questions: whether the multi-payment channel is on and
 * whether the device region's currency is TWD. The instance methods run on a lazily built
 * singleton held in a static field, and clean() drops that instance so the next getInstance()
 * builds a fresh one. isOpenMorePay works from getDatainfo's result, so a missing meta-data key
 * leaves multi-pay off.
 */
package com.zalbezo.gp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Currency;
import java.util.Locale;

/**
 * SDK 工具：清单 meta-data 配置、商店跳转、自动登录、支付渠道与货币
 */
public class ZalbeZoUtil {
    private static ZalbeZoUtil instance;

    /**
     * Synchronized so that two threads racing on the first call cannot each build and keep a
     * separate instance.
     */
    public static synchronized ZalbeZoUtil getInstance() {
        if (instance == null) {
            instance = new ZalbeZoUtil();
        }
        return instance;
    }

    public static boolean isNullOrEmpty(String s) {
        // Whitespace counts as empty because of trim(), so "  " gives true just as null and "" do.
        return null == s || "".equals(s.trim());
    }

    /**
     * 读取清单 application 下的 meta-data，没有时为 null
     */
    public static String getDatainfo(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Covers both an application with no meta-data bundle at all and a bundle that lacks
            // the key, so callers only have to test for null.
            if (data == null || data.get(key) == null) {
                return null;
            }
            // String.valueOf turns non-string meta-data into text, so an integer 10 in the
            // manifest comes back as "10".
            return String.valueOf(data.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 打开 Google Play 的应用页，没有商店应用时用浏览器打开
     */
    public void goGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Pinning the package sends the intent only to the Play Store app; if that app is absent,
        // startActivity throws ActivityNotFoundException and the browser fallback below runs.
        intent.setPackage("com.android.vending");
        // NEW_TASK lets this start from a non-activity Context such as the application; the web
        // intent sets it for the same reason.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    public void setAutoLoginStatus(Context context, boolean autoLogin) {
        PrefsUtil.put(context, "autoLogin", autoLogin);
    }

    /**
     * 清单 "eyoupay" 为 "egoogle" 以外的渠道时开启多支付
     */
    public Boolean isOpenMorePay(Context context) {
        String pay = getDatainfo(context, "eyoupay");
        // A missing key gives false, "egoogle" gives false, and any other value gives true, so
        // "ewx" turns multi-pay on.
        return pay != null && !pay.equals("egoogle");
    }

    /**
     * 设备地区的货币是否为新台币
     */
    public Boolean isTWDCurrency(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // A locale with a language but no country, such as plain "en", has no currency, so it is
        // answered false before Currency.getInstance is reached.
        if (isNullOrEmpty(locale.getCountry())) {
            return false;
        }
        try {
            return "TWD".equals(Currency.getInstance(locale).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void clean() {
        // Only the cached reference is cleared, and any caller that still holds the old instance
        // keeps using it.
        instance = null;
    }
}
