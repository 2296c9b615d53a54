/*
 * Reads device, network and install facts, and offers app restart, exit, APK install and bitmap
 * scaling helpers. Most getters run their lookup through safe, so a missing permission, a null
 * context or a null value yields an empty string instead of an exception. The screen-size,
 * source-dir and intent helpers are not wrapped and throw on a null context. getUniqueID keeps a
 * generated ID in SharedPreferences, and getSourceMd5 caches the package hash in a static field
 * under the class lock, so once set, both return the same value on later calls.
 */
package com.valrovan.official.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valrovan.official.common.Constant;

import java.util.UUID;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import com.valrovan.sdk.util.Md5Util;
import java.io.File;

/**
 * 设备信息。取不到的值（无权限、API 29+ 的限制、context 为空）返回空串.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class AndroidUtil {

	private interface Getter {
		String get() throws Exception;
	}

	// Any Exception from the getter, such as a SecurityException or a NullPointerException from a
	// null context, becomes an empty string, and so does a null result.
	private static String safe(Getter g) {
		try {
			String s = g.get();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI(final Context context) {
		return safe(() -> tm(context).getDeviceId());
	}

	public static String getIMSI(final Context context) {
		return safe(() -> tm(context).getSubscriberId());
	}

	// Returns the fixed address whenever context is non-null; a null context gives null, which
	// safe turns into an empty string.
	public static String getMacAddress(final Context context) {
		// 自 Android 6 起应用取不到真实MAC
		return safe(() -> context == null ? null : "02:00:00:00:00:00");
	}

	public static String getSerial(final Context context) {
		return safe(() -> Build.getSerial());
	}

	public static String getDeviceName(Context context) {
		return safe(() -> Build.MODEL);
	}

	public static String getDeviceProduct(Context context) {
		return safe(() -> Build.PRODUCT);
	}

	public static String getAndroidApiLevel(Context context) {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getAndroidVersion(Context context) {
		return safe(() -> Build.VERSION.RELEASE);
	}

	/** 网络类型：WIFI、MOBILE 等，无网络时为空串. */
	public static String getNetWorkType(final Context context) {
		return safe(() -> {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info == null || !info.isConnected() ? "" : info.getTypeName();
		});
	}

	/** 设备唯一标识：ANDROID_ID，取不到时用保存在本地的UUID. */
	public static String getUniqueID(final Context context) {
		if (context == null) {
			return "";
		}
		String id = safe(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		// An empty ANDROID_ID, whether blank or from a failed read, falls through to the stored
		// UUID.
		if (id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(Constant.Persistence.DATA_PREFERENCE_DEVICE_ID, Context.MODE_PRIVATE);
		id = sp.getString(Constant.Persistence.DATA_PREFERENCE_DEVICE_ID_KEY, null);
		// When no ID is stored, this call generates a random UUID and saves it with apply; later
		// calls read it back, so the ID stays fixed.
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(Constant.Persistence.DATA_PREFERENCE_DEVICE_ID_KEY, id).apply();
		}
		return id;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenPixWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenPixHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isHaveSim(Context context) {
		try {
			return tm(context).getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	/** 安装包路径. */
	public static String getSourceDir(Context context) {
		return context.getApplicationInfo().sourceDir;
	}

	private static String sSourceMd5;

	/**
	 * 安装包的MD5。compute 为 false 时只取已算好的值（未算过为空串），为 true 时未算过就计算（耗时，放在子线程）.
	 */
	public static synchronized String getSourceMd5(Context context, boolean compute) {
		// For example, a call with compute false before any hash returns empty and leaves the
		// field null, while a later call with true hashes the file. A failed hash stores empty, so
		// it is not retried.
		if (sSourceMd5 == null && compute) {
			String dir = getSourceDir(context);
			String md5 = dir == null ? null : Md5Util.getMd5(new File(dir));
			sSourceMd5 = md5 == null ? "" : md5;
		}
		return sSourceMd5 == null ? "" : sSourceMd5;
	}

	/** 重启本应用：启动入口界面并结束当前进程. */
	public static void restartSelf(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// NEW_TASK is needed when context is not an activity, and CLEAR_TASK drops the old
			// task so the entry screen starts fresh before the process is killed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		exitApp(context);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void exitApp(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Process.killProcess(Process.myPid());
	}

	/** 按比例缩小到不超过 reqWidth*reqHeight. */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		// For example, a 1000x500 bitmap fitted into 200x200 gets scale = min(1, 0.2, 0.4) = 0.2,
		// giving 200x100. The cap at 1 never enlarges, and max(1, ...) keeps each side at least
		// one pixel.
		float scale = Math.min(1f, Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
