/*
 * Auto-login pair. Its view extends the login view, so results arrive through onLoginSuccess.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface AutoLoginContract {

	interface View extends LoginContract.View {
		void onGetAutoLoginUser(UserBean user);
	}

	interface Presenter {
		void tryGetAutoLoginUser();

		void doAutoLogin();
	}
}
