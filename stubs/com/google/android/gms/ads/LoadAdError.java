// Stand-in for AdMob's LoadAdError (the served 19.0.1 lacks it): a plain error value.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

}
