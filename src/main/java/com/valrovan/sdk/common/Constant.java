/*
 * Holds SDK-wide settings and localized message strings that are read from Android string
 * resources at run time. Message.init must run before SDK_VERSION or any Message string is read,
 * because until then they are all null. It sets the locale through ResourcesUtil and takes its
 * Resources. It then looks up each string by resource name and stores it in a static field. Api
 * passes on the server host list from HostList.
 */
package com.valrovan.sdk.common;

import android.content.res.Resources;

import com.valrovan.official.common.HostList;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;

public class Constant {

	public static boolean DEBUG = false;
	/**
	 * Set from the lnfusion_version string by Message.init rather than declared here, so it stays
	 * null until that call.
	 */
	public static String SDK_VERSION;

	public static final class Message {

		/**
		 * Both holders are set only by init and read only by getResourceString, so they are null
		 * before init runs.
		 */
		private static ResourcesUtil resourcesUtil = null;
		private static Resources resources = null;

		public static String GLOBAL_NOTICE;

		//init
		public static String INIT_NO_APPSECRET;
		public static String INIT_NO_APPSECRET_TIPS;
		public static String INIT_NO_APPID;
		public static String INIT_NO_APPID_TIPS;
		public static String INIT_NO_AD;
		public static String INIT_NO_AD_TIPS;
		public static String INIT_NO_ADVERSION;
		public static String INIT_NO_ADVERSION_TIPS;

		//update
		public static String UPDATE_CHECK_FAIL;
		public static String UPDATE_VERIFY_FAIL;
		public static String UPDATE_PATCHING;
		public static String UPDATE_PATCH_FAIL;

		//network
		public static String HTTP_CANCEL;
		public static String HTTP_JSON_ERROR;
		public static String HTTP_UNKNOW_ERROR;
		public static String HTTP_STATUS_ERROR;
		public static String HTTP_CONNECT_ERROR;
		public static String HTTP_SERVER_ERROR;
		public static String HTTP_TIPS_TITLE;
		public static String HTTP_TIPS_MESSAGE;
		public static String HTTP_TIPS_RETRY;
		public static String HTTP_TIPS_CANCEL;

		//mcrypt
		public static String MCRYPT_NULL_ERROR;
		public static String MCRYPT_ENCRYPT_ERROR;
		public static String MCRYPT_DECRYPT_ERROR;

		/**
		 * Order matters here. setupLocale runs before getResources so the strings come in the
		 * chosen locale, and resources must be set before the first getResourceString call.
		 * Calling init again re-reads every field.
		 */
		public static void init() {
			resourcesUtil = ResourcesUtil.get();
			resourcesUtil.setupLocale();
			resources = resourcesUtil.getResources();
			SDK_VERSION = getResourceString("lnfusion_version");
			GLOBAL_NOTICE = getResourceString("lnfusion_global_notice");

			INIT_NO_APPSECRET = getResourceString("lnfusion_init_no_appsecret");
			INIT_NO_APPSECRET_TIPS = getResourceString("lnfusion_init_no_appsecret_tips");
			INIT_NO_APPID = getResourceString("lnfusion_init_no_appid");
			INIT_NO_APPID_TIPS = getResourceString("lnfusion_init_no_appid_tips");
			INIT_NO_AD = getResourceString("lnfusion_init_no_ad");
			INIT_NO_AD_TIPS = getResourceString("lnfusion_init_no_ad_tips");
			INIT_NO_ADVERSION = getResourceString("lnfusion_init_no_adversion");
			INIT_NO_ADVERSION_TIPS = getResourceString("lnfusion_init_no_adversion_tips");

			UPDATE_CHECK_FAIL = getResourceString("lnfusion_update_check_fail");
			UPDATE_VERIFY_FAIL = getResourceString("lnfusion_update_verify_fail");
			UPDATE_PATCHING = getResourceString("lnfusion_update_patching");
			UPDATE_PATCH_FAIL = getResourceString("lnfusion_update_patch_fail");

			HTTP_CANCEL = getResourceString("lnsdk_http_cancel");
			HTTP_JSON_ERROR = getResourceString("lnsdk_http_json_error");
			HTTP_UNKNOW_ERROR = getResourceString("lnsdk_http_unknow_error");
			HTTP_STATUS_ERROR = getResourceString("lnsdk_http_status_error");
			HTTP_CONNECT_ERROR = getResourceString("lnsdk_http_connect_error");
			HTTP_SERVER_ERROR = getResourceString("lnsdk_http_server_error");
			HTTP_TIPS_TITLE = getResourceString("lnsdk_http_tips_title");
			HTTP_TIPS_MESSAGE = getResourceString("lnsdk_http_tips_message");
			HTTP_TIPS_RETRY = getResourceString("lnsdk_http_tips_retry");
			HTTP_TIPS_CANCEL = getResourceString("lnsdk_http_tips_cancel");

			MCRYPT_NULL_ERROR = getResourceString("lnsdk_mcrypt_null_error");
			MCRYPT_ENCRYPT_ERROR = getResourceString("lnsdk_mcrypt_encrypt_error");
			MCRYPT_DECRYPT_ERROR = getResourceString("lnsdk_mcrypt_decrypt_error");
		}

		/**
		 * Turns a resource name into its id through ResourcesUtil and reads that id from
		 * Resources. Before init, resources is null and this throws. If the id names no string,
		 * Resources.getString throws NotFoundException, so init stops there and later fields keep
		 * their earlier values.
		 */
		private static String getResourceString(String key) {
			return resources.getString(resourcesUtil.getString(key));
		}
	}

	public static final class Api {
		/** 融合接口与官方接口同在 LN_SDK_HOST 所列的服务器. */
		public static List<HostList.Host> getHosts() {
			// Delegates straight to HostList.getDefault, with no filtering or caching here.
			return HostList.getDefault();
		}
	}
}
