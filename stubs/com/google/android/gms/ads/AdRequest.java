// Stand-in for AdMob's AdRequest (the served 19.0.1 lacks the API the code uses): plain, nothing is ever requested.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
