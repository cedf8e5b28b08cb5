package com.landenor.pepegallery.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.landenor.pepegallery.version.AppVersion
import com.landenor.pepegallery.version.VersionCheckResult

/**
 * Every value is kept in the default SharedPreferences. Setters use apply(), so reads see the
 * change at once while the disk write happens in the background.
 */
object MySettings {
    fun getNoticeVersion(context: Context?): Int
    { return PreferenceManager.getDefaultSharedPreferences(context).getInt("pkey_notice_version", 0) }

    fun getDSNoticeVersion(context: Context?): Int
    { return PreferenceManager.getDefaultSharedPreferences(context).getInt("pkey_notice_ds_version", 0) }
    fun setDSNoticeVersion(context: Context?, version: Int)
    { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pkey_notice_ds_version", version).apply() }
    fun getDSNotice(context: Context?): Boolean
    { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pkey_ds_notice", false) }

    fun getLatestVersion(context: Context?): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // context must be non-null here. The current app version is used until a check result is
        // stored.
        val ver = sp.getString("pkey_latest_version", AppVersion.getCurrentVersion(context!!))
        return ver ?: AppVersion.getCurrentVersion(context)
    }
    fun getLocalNewFeatureViewVersion(context: Context): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 means the value was never saved.
        return sp.getInt("pkey_local_new_feature_view_ver", -1)
    }
    fun setLocalNewFeatureViewVersion(context: Context, version: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putInt("pkey_local_new_feature_view_ver", version).apply()
    }
    /**
     * All fields go through one editor, so they are written together.
     */
    fun setLatestVersionInfo(context: Context, result: VersionCheckResult) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("pkey_latest_version", result.mLatestVer)
            .putString("pkey_minimum_version", result.mMinimumVer)
            .putString("pkey_update_message", result.mUpdateMsg)
            .putInt("pkey_notice_version", result.mNoticeVer)
            .putString("pkey_notice_title", result.mNoticeTitle)
            .putString("pkey_notice_message", result.mNoticeMsg)
            .putBoolean("pkey_ask_review", result.mAskReview).apply()
    }

    // UUID
    fun getUUID(context: Context?): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Stays null until MyUUID generates and stores one.
        return sp.getString("pkey_uuid", null)
    }
    fun setUUID(context: Context?, uuid: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pkey_uuid", uuid).apply()
    }

    // 닉네임/비밀번호
    fun getLastUsedNickname(context: Context?): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns an empty string when nothing was saved.
        return sp.getString("pkey_last_used_nickname", "")
    }
    fun setLastUsedNickname(context: Context?, nickname: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pkey_last_used_nickname", nickname).apply()
    }
    fun getLastUsedPassword(context: Context?): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        return sp.getString("pkey_last_used_password", "")
    }
    fun setLastUsedPassword(context: Context?, password: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pkey_last_used_password", password).apply()
    }

    fun setShowExitBannerMillis(context: Context?, millis: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("pkey_show_exit_banner_millis", millis).apply()
    }
    /**
     * True when more than 6 hours (21,600,000 ms, which fits in Int) have passed. It is always
     * true before the first save, because the default is 0.
     */
    fun isExpireExitBannerMillis(context: Context): Boolean {
        // 6시간 (6시간 = 1000 * 6 * 3600)
        return System.currentTimeMillis() - getShowExitBannerMillis(context) > (1000 * 6 * 3600)
    }
    private fun getShowExitBannerMillis(context: Context): Long {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("pkey_show_exit_banner_millis", 0)
    }
}
