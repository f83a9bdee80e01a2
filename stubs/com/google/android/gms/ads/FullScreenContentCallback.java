// Stand-in for AdMob's FullScreenContentCallback: events of a shown full-screen ad (none is ever
// shown here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError adError);
}
