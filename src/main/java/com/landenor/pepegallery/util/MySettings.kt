/*
 * Reads and writes app settings in the default SharedPreferences, taking every key from C. Getters
 * supply a default when a key was never written, and setters commit with apply, which writes to
 * disk asynchronously. setLatestVersionInfo stores a whole version-check result, and
 * getNoticeVersion and getLatestVersion read parts of it back.
 */
package com.landenor.pepegallery.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.landenor.pepegallery.C
import com.landenor.pepegallery.version.AppVersion
import com.landenor.pepegallery.version.VersionCheckResult

object MySettings {
    /**
     * Returns 0 until a version-check result has been stored.
     */
    fun getNoticeVersion(context: Context?): Int
    { return PreferenceManager.getDefaultSharedPreferences(context).getInt(C.PKEY_NOTICE_VERSION, 0) }

    fun getDSNoticeVersion(context: Context?): Int
    { return PreferenceManager.getDefaultSharedPreferences(context).getInt(C.PKEY_NOTICE_DS_VERSION, 0) }
    fun setDSNoticeVersion(context: Context?, version: Int)
    { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(C.PKEY_NOTICE_DS_VERSION, version).apply() }
    fun getDSNotice(context: Context?): Boolean
    { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(C.PKEY_DS_NOTICE, false) }

    fun getLatestVersion(context: Context?): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // context must be non-null here. The current app version is used until a check result is
        // stored.
        val ver = sp.getString(C.PKEY_LATEST_VERSION, AppVersion.getCurrentVersion(context!!))
        // getString is declared nullable, so the elvis keeps the return type non-null by using the
        // same fallback.
        return ver ?: AppVersion.getCurrentVersion(context)
    }
    fun getLocalNewFeatureViewVersion(context: Context): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 means the new-feature view was never recorded, so any version of 0 or more compares
        // as newer.
        return sp.getInt(C.PKEY_LOCAL_NEW_FEATURE_VIEW_VER, -1)
    }
    fun setLocalNewFeatureViewVersion(context: Context, version: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putInt(C.PKEY_LOCAL_NEW_FEATURE_VIEW_VER, version).apply()
    }
    fun setLatestVersionInfo(context: Context, result: VersionCheckResult) {
        // All seven values go into one editor and one apply, so they are written together.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(C.PKEY_LATEST_VERSION, result.mLatestVer)
            .putString(C.PKEY_MINIMUM_VERSION, result.mMinimumVer)
            .putString(C.PKEY_UPDATE_MESSAGE, result.mUpdateMsg)
            .putInt(C.PKEY_NOTICE_VERSION, result.mNoticeVer)
            .putString(C.PKEY_NOTICE_TITLE, result.mNoticeTitle)
            .putString(C.PKEY_NOTICE_MESSAGE, result.mNoticeMsg)
            .putBoolean(C.PKEY_ASK_REVIEW, result.mAskReview).apply()
    }

    // UUID
    fun getUUID(context: Context?): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns null, not an empty string, when no UUID is stored, and MyUUID relies on this to
        // decide when to generate one.
        return sp.getString(C.PKEY_UUID, null)
    }
    fun setUUID(context: Context?, uuid: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(C.PKEY_UUID, uuid).apply()
    }

    // 닉네임/비밀번호
    fun getLastUsedNickname(context: Context?): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Unlike getUUID, a missing nickname comes back as an empty string.
        return sp.getString(C.PKEY_LAST_USED_NICKNAME, "")
    }
    fun setLastUsedNickname(context: Context?, nickname: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(C.PKEY_LAST_USED_NICKNAME, nickname).apply()
    }
    fun getLastUsedPassword(context: Context?): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing password also comes back as an empty string.
        return sp.getString(C.PKEY_LAST_USED_PASSWORD, "")
    }
    fun setLastUsedPassword(context: Context?, password: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(C.PKEY_LAST_USED_PASSWORD, password).apply()
    }

    fun setShowExitBannerMillis(context: Context?, millis: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(C.PKEY_SHOW_EXIT_BANNER_MILLIS, millis).apply()
    }
    /**
     * The threshold is 21,600,000 ms. If no show time was ever stored, the default of 0 makes this
     * true.
     */
    fun isExpireExitBannerMillis(context: Context): Boolean {
        // 6시간 (6시간 = 1000 * 6 * 3600)
        return System.currentTimeMillis() - getShowExitBannerMillis(context) > (1000 * 6 * 3600)
    }
    private fun getShowExitBannerMillis(context: Context): Long {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(C.PKEY_SHOW_EXIT_BANNER_MILLIS, 0)
    }
}
