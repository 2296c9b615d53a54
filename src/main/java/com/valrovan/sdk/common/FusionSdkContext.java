/*
 * Global runtime state of the fusion SDK, kept as plain public static fields with no locking, so
 * any class can read or overwrite them at any time. Initialization counts as successful only
 * through initResult.
 */
package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

/**
 * 融合SDK运行时状态：SdkAgent 设置上下文与应用、渠道版本信息，InitialManager 设置初始化结果.
 */
public class FusionSdkContext {

	public static Activity initContext;

	public static String fusionAppId;
	public static String fusionAppKey;
	public static String fusionVer;
	public static String fusionAdVer;
	public static String language;

	/** 渠道包信息（包注释或 meta-data）. */
	public static String lnVerChannel;
	public static String lnVerOfficial;
	public static String lnVerGame;
	public static String lnVerFusion;
	public static String lnVerPush;
	public static String lnVerPackageTime;
	public static String lnVerPatchTime;

	public static boolean isCharge;
	public static int batteryPercent;

	/**
	 * Starts null; isInitSucc looks only at this field.
	 */
	public static InitResult initResult;
	/**
	 * One field for each of the three update-check response types; each starts null.
	 */
	public static CheckUpdateResponse checkUpdateRsp;
	public static CheckDiffUpdateResponse checkDiffUpdateRsp;
	public static CheckCompatUpdateResponse checkCompatUpdateRsp;

	/**
	 * Becomes true once initResult is non-null; nothing in this class clears it again.
	 */
	public static boolean isInitSucc() {
		return initResult != null;
	}
}
