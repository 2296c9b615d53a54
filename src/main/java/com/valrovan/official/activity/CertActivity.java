/*
 * Opens a screen through showCertUI, which puts a URL and a force flag into the intent; onCreate
 * only calls the superclass, reads neither extra and sets no layout.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CertActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_FORCE = "extra_force";

    public static void showCertUI(Context context, String url, boolean force) {
        Intent intent = new Intent(context, CertActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FORCE, force);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
