// Stand-in for Google Mobile Ads' FullScreenContentCallback: empty overridable callbacks
// (Java, so Kotlin may override with AdError or AdError?).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {}
    public void onAdShowedFullScreenContent() {}
    public void onAdDismissedFullScreenContent() {}
}
