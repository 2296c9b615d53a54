/*
 * Looks up resource IDs by name and type in the package name and Resources that LnPatchContext
 * returns for FusionSdkContext.initContext. It can also switch those Resources to the configured
 * language. One lazily created instance captures both values in its constructor and applies the
 * language there, and setupLocale can be called again later. Every lookup returns 0 when no
 * resource of that type and name exists.
 */
package com.valrovan.sdk.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.FusionSdkContext;

import java.util.Locale;

public class ResourcesUtil {

	private static ResourcesUtil resourcesUtil;

	private String mPackageName;
	private Resources mResources;

	/**
	 * The constructor reads FusionSdkContext.initContext, so that should be set before the first
	 * call.
	 */
	public static ResourcesUtil get() {
		if (resourcesUtil == null) {
			resourcesUtil = new ResourcesUtil();
		}
		return resourcesUtil;
	}

	public ResourcesUtil() {
		mPackageName = LnPatchContext.getPackageName(FusionSdkContext.initContext);
		mResources = LnPatchContext.getResources(FusionSdkContext.initContext);
		setupLocale();
	}
	
	public void setupLocale() {
		// A null language leaves the configuration untouched, while an empty one selects the
		// device default locale.
		if (FusionSdkContext.language != null) {
			
			Configuration configuration = mResources.getConfiguration();
			configuration.locale = selectLocale(FusionSdkContext.language);
			// Writing the changed configuration back makes later string and layout lookups through
			// these Resources use the new locale.
			mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
			
		}
	}

	public int getId(String name) {
		return mResources.getIdentifier(name, "id", mPackageName);
	}

	public int getLayout(String name) {
		return mResources.getIdentifier(name, "layout", mPackageName);
	}

	public int getDrawable(String name) {
		return mResources.getIdentifier(name, "drawable", mPackageName);
	}

	public int getStyleable(String name) {
		return mResources.getIdentifier(name, "styleable", mPackageName);
	}

	public int getDimen(String name) {
		return mResources.getIdentifier(name, "dimen", mPackageName);
	}

	public int getAnim(String name) {
		return mResources.getIdentifier(name, "anim", mPackageName);
	}

	public int getString(String name) {
		return mResources.getIdentifier(name, "string", mPackageName);
	}

	public int getColor(String name) {
		return mResources.getIdentifier(name, "color", mPackageName);
	}

	public int getStyle(String name) {
		return mResources.getIdentifier(name, "style", mPackageName);
	}

	public int getRaw(String name) {
		return mResources.getIdentifier(name, "raw", mPackageName);
	}

	public int getXml(String name) {
		return mResources.getIdentifier(name, "xml", mPackageName);
	}

	public Resources getResources() {
		return mResources;
	}
	
	private Locale selectLocale(String language) {
		Locale locale;
		if("".equals(language)) {
			locale = Locale.getDefault();
		}
		else if("zh".equals(language)){
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		else if("tw".equals(language)) {
			locale = Locale.TRADITIONAL_CHINESE;
		}
		else if("en".equals(language)){
			locale = Locale.ENGLISH;
		}
		else {
			String countryCode = "";
			// Splits Android-style qualifiers: "pt-rBR" becomes language "pt" and country "BR"
			// with the leading 'r' dropped, and "de-AT" keeps country "AT". With no dash, or a
			// dash at index 0, the country stays empty.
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
