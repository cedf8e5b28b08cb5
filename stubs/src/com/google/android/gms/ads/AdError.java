// Stand-in for Google Mobile Ads' AdError: only passed along to callbacks.
package com.google.android.gms.ads;

public class AdError {
}
