/*
 * Holds the account-mode strings that ValrovanStatManager compares against in its login checks.
 */
package com.valrovan.stat;

public class ValrovanAccountMode {

	/** 不需要调用登录账号 */  
	public final static String DEFAULT_LOGIN = "default";
	/** 需要调用登录账号 */  
	public final static String AFTER_LOGIN = "afterLogin";
}
