/*
 * Shows a login choice that starts Google Sign-In for a result with RC_SIGN_IN, then turns the
 * returned intent into a token or an error for the stored OnLoginListener. The constructor that
 * shows the dialog replaces the static listener, so a second dialog takes over the results of an
 * earlier one. Any instance, including one from the no-argument constructor, can handle the
 * result.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.zalbezo.gp.listener.OnLoginListener;

/**
 * 登录面板：Google 登录（请求码 9001），结果经 EyouSDK.onActivityResult 回到 handleResult
 */
public class LoginDialog {
    public static final int RC_SIGN_IN = 9001;
    /** 结果到达时是新的实例，所以监听是静态的 */
    private static OnLoginListener loginListener;

    /**
     * Builds an instance only for handleResult; it relies on the listener left by the last dialog
     * shown.
     */
    public LoginDialog() {
    }

    public LoginDialog(final Activity activity, OnLoginListener listener, final GoogleSignInClient client) {
        loginListener = listener;
        // setCancelable(false) means back and outside taps cannot close it, so the player must
        // press one of the buttons.
        new AlertDialog.Builder(activity).setTitle("登录").setMessage("选择登录方式").setCancelable(false)
                .setPositiveButton("Google 登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Only a missing sign-in activity is reported here; success arrives
                            // later through handleResult.
                            activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
                        } catch (ActivityNotFoundException e) {
                            error("-1", "Google Play services missing");
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel uses "-2", distinct from "-1" for a missing sign-in activity.
                        error("-2", "cancel");
                    }
                }).show();
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so callers must pass only RC_SIGN_IN results here.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            if (loginListener != null) {
                // getIdToken is null unless the sign-in client was configured to request an ID
                // token.
                loginListener.onToken(task.getResult().getIdToken());
            }
        } else {
            // The activity result code becomes the error code, e.g. "0" for RESULT_CANCELED.
            error(String.valueOf(resultCode), task.getException().getMessage());
        }
    }

    /**
     * Static so the constructor's anonymous listeners can call it without an instance.
     */
    private static void error(String code, String msg) {
        if (loginListener != null) {
            loginListener.onTokenError(code, msg);
        }
    }
}
