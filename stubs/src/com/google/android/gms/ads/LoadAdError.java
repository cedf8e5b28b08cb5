// Stand-in for Google Mobile Ads' LoadAdError: only passed along to load callbacks.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
