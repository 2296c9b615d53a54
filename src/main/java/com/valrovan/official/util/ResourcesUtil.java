package com.valrovan.official.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.common.ValroVanContext;

import java.util.Locale;

/**
 * 按名称查找资源（官方SDK，按 ValroVanContext 的语言）.
 */
public class ResourcesUtil {

	private static ResourcesUtil resourcesUtil;

	private String mPackageName;
	private Resources mResources;

	public static ResourcesUtil get() {
		if (resourcesUtil == null) {
			resourcesUtil = new ResourcesUtil();
		}
		return resourcesUtil;
	}

	public ResourcesUtil() {
		mPackageName = LnPatchContext.getPackageName(ValroVanContext.context);
		mResources = LnPatchContext.getResources(ValroVanContext.context);
		setupLocale();
	}

	public void setupLocale() {
		if (ValroVanContext.language != null) {
			Configuration configuration = mResources.getConfiguration();
			configuration.locale = selectLocale(ValroVanContext.language);
			mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
		}
	}

	public int getId(String name) {
		return mResources.getIdentifier(name, "id", mPackageName);
	}

	public int getLayout(String name) {
		return mResources.getIdentifier(name, "layout", mPackageName);
	}

	public int getAnim(String name) {
		return mResources.getIdentifier(name, "anim", mPackageName);
	}

	public int getString(String name) {
		return mResources.getIdentifier(name, "string", mPackageName);
	}

	public int getStyle(String name) {
		return mResources.getIdentifier(name, "style", mPackageName);
	}

	public Resources getResources() {
		return mResources;
	}

	private Locale selectLocale(String language) {
		Locale locale;
		if ("".equals(language)) {
			locale = Locale.getDefault();
		} else if ("zh".equals(language)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if ("tw".equals(language)) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if ("en".equals(language)) {
			locale = Locale.ENGLISH;
		} else {
			String countryCode = "";
			int split = language.indexOf("-");
			if (split > 0) {
				String temp = language;
				language = temp.substring(0, split);
				countryCode = temp.substring(split + 1);
				if (countryCode.charAt(0) == 'r') {
					countryCode = countryCode.substring(1);
				}
			}
			locale = new Locale(language, countryCode);
		}
		return locale;
	}
}
