/*
 * View calls every presenter may use: progress dialog, error text and closing.
 */
package com.valrovan.official.contract;

/**
 * 界面基础能力.
 */
public interface IBaseView {
	void showProgressDialog();

	void hideProgressDialog();

	void showError(String err);

	void quit();
}
