// Stand-in for Google Mobile Ads' AdListener (the ad service can't be reached here): callbacks
// that do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
