package com.landenor.pepegallery

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

/**
 * AppOpenAd Manager 클래스
 */
class AppOpenManager(private val myApplication: MyApplication)
    : Application.ActivityLifecycleCallbacks, LifecycleObserver {

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    private var appOpenAd: AppOpenAd? = null
    private lateinit var loadCallback: AppOpenAd.AppOpenAdLoadCallback
    private var currentActivity: Activity? = null // 현재 열려 있는 액티비티
    private var isShowingAd = false // true if the app open ad is currently showing
    private var loadTime: Long = 0

    /**
     * Activity callbacks keep currentActivity up to date. The process lifecycle observer makes
     * onStart fire each time the whole app returns to the foreground.
     */
    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * 포 그 라 운 드 상태로 갔을때 자동으로 콜백됨
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // No ad is shown over IntroActivity. currentActivity is whichever activity was last
        // started or resumed.
        if (currentActivity !is IntroActivity) {
            showAdIfAvailable()
        }
    }

    /**
     * A new load starts only when no ad is held or the held one is four hours old or more. The
     * result arrives later through loadCallback.
     */
    fun fetchAd() {
        // Do not load an ad if an unused one is still available.
        if (isAdAvailable()) {
            return
        }
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                // The four hour expiry is measured from this time.
                loadTime = Date().time
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {}
        }
        val request = getAdRequest()
        AppOpenAd.load(
            myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
        )
    }

    /**
     * Returns true only when show was called on a held, fresh ad. Returns false if an ad is
     * already on screen or none is fresh; in the second case a load starts for next time.
     */
    fun showAdIfAvailable(
        listener: FullScreenContentCallback?
    ) : Boolean {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            return false
        }

        if (!isAdAvailable()) {
            fetchAd()
            return false
        }

        val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                listener?.onAdFailedToShowFullScreenContent(error)
            }

            override fun onAdShowedFullScreenContent() {
                listener?.onAdShowedFullScreenContent()
                // The flag turns true only once the ad is actually on screen, not when show is
                // called.
                isShowingAd = true
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdDismissedFullScreenContent()
                isShowingAd = false
                // The shown ad is dropped and a new one is requested, so the next foreground has
                // one ready.
                appOpenAd = null
                fetchAd() // 진입광고 닫은 후 다시 불러오기
            }
        }
        appOpenAd?.show(currentActivity, fullScreenContentCallback)

        return true
    }
    private fun showAdIfAvailable() {
        showAdIfAvailable(null)
    }

    /**
     * Check whether the ad was loaded less than a number of hours ago.
     *
     * @param numHours The number of hours before the current time to be considered.
     * @return boolean Whether the load time lies within that number of hours.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // With numHours 4 the limit is 14,400,000 ms. An ad loaded 3 hours ago (10,800,000 ms)
        // passes; one loaded 5 hours ago fails.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /** Creates a request for a new ad. */
    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Check if ad exists and can be shown.
     *
     * @return boolean Whether ad can be shown or not.
     */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared when any activity is destroyed, even if a different activity is the current one.
        currentActivity = null
    }
}
