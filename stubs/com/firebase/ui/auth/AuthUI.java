// Stand-in for FirebaseUI Auth's AuthUI (not served here): only holds the application context the start activity hands over.
package com.firebase.ui.auth;

import android.content.Context;

public class AuthUI {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
