/*
 * Turns a timestamp string in yyyyMMddHHmmss form into relative text, measured against the current
 * clock.
 */
package com.landenor.pepegallery.util

import android.text.format.DateUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object MyDateTimeUtil {
    fun getTimeSpanTextFromNow(beforeTime: String): String {
        val curTime = Date(System.currentTimeMillis())

        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val beforeDate =
            try {
                dateFormat.parse(beforeTime)
            } catch (e: ParseException) {
                // An unparsable string is logged to Crashlytics and returned unchanged.
                FirebaseCrashlytics.getInstance().recordException(e)
                return beforeTime
            }

        return if(beforeDate != null) {
            // abs makes the check symmetric: a time 30 seconds before or after now (30000 < 60000
            // ms) gives the fixed short string. Anything else is formatted with minute resolution.
            if (abs(beforeDate.time - curTime.time) < DateUtils.MINUTE_IN_MILLIS) "방금"
            else DateUtils.getRelativeTimeSpanString(beforeDate.time, curTime.time, DateUtils.MINUTE_IN_MILLIS).toString()
        } else ""
    }
}
