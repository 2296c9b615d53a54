/*
 * Stand-in for Firebase's FirebaseApp (outside service, not served here): one app object per process,
 * made on the first initializeApp; nothing is sent anywhere.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp app;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (app == null) {
            app = new FirebaseApp(context.getApplicationContext());
        }
        return app;
    }
}
