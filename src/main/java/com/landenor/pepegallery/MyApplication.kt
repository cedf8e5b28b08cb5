package com.landenor.pepegallery

import android.app.Application

class MyApplication : Application() {
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()

        appOpenManager = AppOpenManager(this)
    }
}
