package com.landenor.pepegallery.util

import android.content.Context
import com.google.android.gms.ads.AdRequest

object MyAdManager {
    fun getInterstitialAdId(context: Context, resId: Int): String = context.getString(resId)

    fun GetAdRequest(): AdRequest = AdRequest.Builder().build()
}
