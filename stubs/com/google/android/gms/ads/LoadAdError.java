// Stand-in for AdMob's LoadAdError: why an ad did not load (here: always, there are no ads).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
