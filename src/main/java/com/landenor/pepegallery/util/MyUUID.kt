/*
 * Supplies a persistent identifier: the first read of uuid generates a random UUID and stores it
 * through MySettings, and later reads return the stored value.
 */
package com.landenor.pepegallery.util

import android.content.Context
import java.util.UUID

class MyUUID (private val context: Context) {
    val uuid: String get() {
        val prevUUID = MySettings.getUUID(context)
        return if(prevUUID != null) prevUUID
        else {
            val newUUID = UUID.randomUUID().toString()
            MySettings.setUUID(context, newUUID)
            newUUID
        }
    }
}
