/*
 * Groups what a web page can call into screen control, certification type and payment status. The
 * meaning of the int codes is left to the implementing classes.
 */
package com.valrovan.official.common;

/**
 * 网页通过 window.valrovanJS 调用的接口。
 */
public interface WebViewJS {

	interface UI {
		void setTitle(String title);

		void close();

		void logout();

		void showToast(String message);

		void exit();

		void clearHistory();
	}

	interface Cert {
		void setCertType(int type);
	}

	interface Pay {
		void payCallback(int status);

		void payStatus(int status);

		void openUrl(String url);
	}
}
