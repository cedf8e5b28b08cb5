/*
 * Launch screen that asks the application's appOpenManager to show an app open ad and then moves
 * on to MainActivity. When the ad is dismissed or fails to show, the callback starts MainActivity
 * and finishes this activity 500 ms later. When showAdIfAvailable returns false, both steps run
 * together after a 500 ms delay.
 */
package com.landenor.pepegallery

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IntroActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show the app open ad.
        val application = application as MyApplication
        val appOpenManager = application.appOpenManager
        val onShowAdCompleteListener: FullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                super.onAdFailedToShowFullScreenContent(adError)
                startActivity(Intent(this@IntroActivity, MainActivity::class.java))

                // Handler() binds to the current thread's looper, here the main thread, so finish
                // runs on the UI thread.
                Handler().postDelayed({
                    finish()
                }, 500)
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                startActivity(Intent(this@IntroActivity, MainActivity::class.java))

                Handler().postDelayed({
                    finish()
                }, 500)
            }
        }

        // A false result means no ad is being shown, so this branch navigates after 500 ms itself
        // instead of waiting for the callbacks.
        if (appOpenManager?.showAdIfAvailable(onShowAdCompleteListener) == false) {
            Handler().postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, 500)
        }
    }
}
