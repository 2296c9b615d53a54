/*
 * Stand-in for the Facebook SDK's LoginManager (not served here): no Facebook account is ever logged in
 * here, so logging out has nothing to end.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
