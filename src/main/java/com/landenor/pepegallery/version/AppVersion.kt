package com.landenor.pepegallery.version

import android.content.Context

object AppVersion {
    fun getCurrentVersion(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Compares dotted numbers part by part; missing or non-numeric parts count as 0.
     * "1.10.0" is newer than "1.9.0"; equal versions give false.
     */
    fun isNewVersionExist(current: String, latest: String): Boolean {
        val cur = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val lat = latest.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(cur.size, lat.size)) {
            val c = cur.getOrElse(i) { 0 }
            val l = lat.getOrElse(i) { 0 }
            if (c != l) return l > c
        }
        return false
    }
}
