/*
 * Holds SDK constants. Message holds localized strings filled from resources, Persistence holds
 * storage names, and Api holds the host lookup and request paths. Every Message field, and
 * SDK_VERSION, stays null until Message.init runs; ApiAgent.valroVanInit calls it on each init.
 */
package com.valrovan.official.common;

import android.content.res.Resources;

import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;
import java.util.Map;

public class Constant {

	public static boolean DEBUG = true;
	/**
	 * Not final: it is filled from resources by Message.init.
	 */
	public static String SDK_VERSION ;

    public static final class Message{
    	
    	/**
    	 * Cached by init and read by getResourceString, so getResourceString works only after init
    	 * has set both fields.
    	 */
    	private static ResourcesUtil resourcesUtil = null;
    	private static Resources resources = null;
    	
    	public static String PAY_AMOUNT_NEGATIVE;
    	public static String PAY_AMOUNT_INVALID;
    	
    	public static String USER_ACCOUNT_FORMAT;
    	public static String USER_ACCOUNT_OVERLONG;
    	public static String USER_PSW_FORMAT;
    	public static String USER_PSW_INVALID;
    	public static String USER_MOBILE_NULL;
    	public static String USER_MOBILE_INVALID;
    	public static String USER_AUTHCODE_INVALID;
    	public static String USER_EMAIL_NULL;
    	public static String USER_EMAIL_INVALID;
    	public static String USER_CHECK_OK;
    	public static String USER_CERT_FAIL;
    	
    	/**
    	 * Used by ApiAgent with code -104. INIT_NOT_INIT is for a charge before init, INIT_NULL
    	 * for a login with no stored app info, and LOGIN_INIT_FAIL for a login whose retried init
    	 * failed.
    	 */
    	public static String INIT_NOT_INIT;
    	public static String INIT_NULL;
    	public static String LOGIN_DISABLE_TITLE;
    	/**
    	 * The title goes on the dialog shown when the init result has is_login false; the message
    	 * goes with -102 once that dialog closes.
    	 */
    	public static String LOGIN_DISABLE_MESSAGE;
    	public static String LOGIN_INIT_FAIL;

    	public static String PAY_DISABLE_TITLE;
    	/**
    	 * Same pattern for payment: the title is shown when is_pay is false and the message is
    	 * reported with -102 on close.
    	 */
    	public static String PAY_DISABLE_MESSAGE;

        /**
         * The dialog title used when a login or payment notice is non-empty but the feature is
         * enabled.
         */
        public static String BULLETIN;


    	//network
    	public static String HTTP_ERROR;
    	public static String HTTP_PARSE_ERROR; 
    	public static String HTTP_CANCEL; 
    	public static String HTTP_JSON_ERROR; 
    	public static String HTTP_UNKNOW_ERROR; 
    	public static String HTTP_DOWNLOAD_ERROR; 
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
    	 * The locale is set up before Resources is fetched and any string is read. Calling init
    	 * again reassigns every field, including SDK_VERSION.
    	 */
    	public static void init(){
    		resourcesUtil = ResourcesUtil.get();
    		resourcesUtil.setupLocale();
    		resources = resourcesUtil.getResources();
    		SDK_VERSION = getResourceString("ln4_version");

    		PAY_AMOUNT_NEGATIVE = getResourceString("ln4_py_amount_negative");
        	PAY_AMOUNT_INVALID = getResourceString("ln4_py_amount_invalid");
        	
        	USER_ACCOUNT_FORMAT = getResourceString("ln4_user_account_format");
            USER_ACCOUNT_OVERLONG = getResourceString("ln4_user_account_overlong");
            USER_PSW_FORMAT = getResourceString("ln4_user_psw_format");
            USER_PSW_INVALID = getResourceString("ln4_user_psw_invalid");
            USER_MOBILE_NULL = getResourceString("ln4_user_mobile_null");
            USER_MOBILE_INVALID = getResourceString("ln4_user_mobile_invalid");
            USER_AUTHCODE_INVALID = getResourceString("ln4_user_authcode_invalid");
            USER_EMAIL_NULL = getResourceString("ln4_user_email_null");
            USER_EMAIL_INVALID = getResourceString("ln4_user_email_invalid");
            USER_CHECK_OK = getResourceString("ln4_user_check_ok");
            USER_CERT_FAIL = getResourceString("ln4_user_cert_fail");
            
        	INIT_NOT_INIT = getResourceString("ln4_init_not_init");
        	INIT_NULL = getResourceString("ln4_init_null");
        	LOGIN_DISABLE_TITLE = getResourceString("ln4_login_disable_title");
        	LOGIN_DISABLE_MESSAGE = getResourceString("ln4_login_disable_message");
        	LOGIN_INIT_FAIL = getResourceString("ln4_login_init_fail");

            PAY_DISABLE_TITLE = getResourceString("ln4_py_disable_title");
            PAY_DISABLE_MESSAGE = getResourceString("ln4_py_disable_message");
            BULLETIN = getResourceString("ln4_bulletin");
    		//network
        	HTTP_ERROR = getResourceString("lnsdk_http_error");
        	HTTP_PARSE_ERROR= getResourceString("lnsdk_http_parse_error");
        	HTTP_CANCEL = getResourceString("lnsdk_http_cancel");
        	HTTP_JSON_ERROR = getResourceString("lnsdk_http_json_error");
        	HTTP_UNKNOW_ERROR = getResourceString("lnsdk_http_unknow_error");
        	HTTP_DOWNLOAD_ERROR = getResourceString("lnsdk_http_download_error");
        	HTTP_STATUS_ERROR = getResourceString("lnsdk_http_status_error");
        	HTTP_CONNECT_ERROR = getResourceString("lnsdk_http_connect_error");
        	HTTP_SERVER_ERROR = getResourceString("lnsdk_http_server_error");
        	HTTP_TIPS_TITLE  = getResourceString("lnsdk_http_tips_title");
        	HTTP_TIPS_MESSAGE = getResourceString("lnsdk_http_tips_message");
        	HTTP_TIPS_RETRY = getResourceString("lnsdk_http_tips_retry");
        	HTTP_TIPS_CANCEL = getResourceString("lnsdk_http_tips_cancel");

			//mcrypt
			MCRYPT_NULL_ERROR = getResourceString("lnsdk_mcrypt_null_error");
			MCRYPT_ENCRYPT_ERROR = getResourceString("lnsdk_mcrypt_encrypt_error");
			MCRYPT_DECRYPT_ERROR = getResourceString("lnsdk_mcrypt_decrypt_error");
    	}
    	
    	private static String getResourceString(String key){
    		// ResourcesUtil turns the key name into an int resource id, and
    		// Resources.getString(int) then gives the text for the current configuration.
    		return resources.getString(resourcesUtil.getString(key));
    	}
    }
   
    /**
     * Names for preference files and keys, the database file and the cache folder; DBHelper uses
     * DATA_BASE as its file name.
     */
    public static final class Persistence {
    	public static final String IS_LOGOUT = "is_logout";
    	//preference
    	public static final String DATA_PREFERENCE = "gamesdk";
    	public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";
    	public static final String DATA_PREFERENCE_AUTO_LOGIN = "autologin";
    	public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "ln4_uuid_key";
    	public static final String PREFERENCE_ERROR_FILE  = "error_log";

		//db
		public static final String DATA_BASE = "gamesdk.db";

		public static final String CACHE_FOLDER = "gamesdk";
	}
    
    public static final class Api {

		public static final String AGREEMENT_URL = "http://www.gamesdk.example/page/16";

		/**
		 * Looks up ValroVanContext.host in HostList.HOSTS. Example: a host with no entry in the
		 * map gets HostList.getDefault() instead.
		 */
		public static List<HostList.Host> getHosts(){
			Map<String, List<HostList.Host>> map = HostList.HOSTS;
			if(map.containsKey(ValroVanContext.host)){
				return map.get(ValroVanContext.host);
			}
			//default
			return HostList.getDefault();
		}

        //init
        public static final String INIT = "/v4/app/initialize";

        //common
        public static final String COLLECT_ROLE = "/V3/role/collect";
        public static final String ORDER_LIST = "/V3/order/lists";
        
        //user
        public final static String FORGOT_PSW = "/V3/user/forget";
        public static final String MOBILE_REG = "/V3/user/register_mobile";
        public static final String EMAIL_REG = "/V3/user/register_email";
        public static final String ACCOUNT_REG = "/V3/user/register_account";
        public static final String SEND_SMS = "/V3/sms/send";
        public static final String IS_BIND_MOBILE = "/V3/user/isbind";
        public static final String GUEST_LOGIN = "/v4/user/guest";
        public static final String LOGIN = "/v4/user/login";
        public static final String AUTO_LOGIN = "/v4/user/autologin";
        public static final String BIND_PHONE = "/v4/user/bind/mobile";

        //pay
        public static final String PAY_CHANNEL_LIST = "/V4/order/payment" ;
        public static final String SDK_PAY = "/V4/order/sdkpay";
        public static final String WEB_PAY = "/V4/order/webpay" ;
        
        //report
        public static final String REPORT_BUG = "/V3/report/bug";
    }
}
