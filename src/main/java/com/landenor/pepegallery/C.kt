/*
 * Holds app-wide constants (fragment tags, the per-query item count, preference keys and store
 * links) plus one dp-to-pixel helper.
 */
package com.landenor.pepegallery

import android.content.Context
import android.util.TypedValue

object C {
    const val TAG_PEPE_GALLERY_MAIN = "pepe_gallery_main"
    const val TAG_PEPE_GALLERY_DETAILS = "pepe_gallery_details"
    const val QUERY_QUANTITY = 10 // 쿼리 획득 수량

    /**
     * preference key
     */
    const val PKEY_UUID = "pkey_uuid"
    /**
     * These are preference key names; renaming one means values already saved under the old name
     * are no longer read back.
     */
    const val PKEY_LAST_USED_NICKNAME = "pkey_last_used_nickname"
    const val PKEY_LAST_USED_PASSWORD = "pkey_last_used_password"
    const val PKEY_NOTICE_VERSION = "pkey_notice_version"
    const val PKEY_NOTICE_MESSAGE = "pkey_notice_message"
    const val PKEY_NOTICE_TITLE = "pkey_notice_title"
    const val PKEY_UPDATE_MESSAGE = "pkey_update_message"
    const val PKEY_LATEST_VERSION = "pkey_latest_version"
    const val PKEY_MINIMUM_VERSION = "pkey_minimum_version"
    const val PKEY_ASK_REVIEW = "pkey_ask_review"
    const val PKEY_LOCAL_NEW_FEATURE_VIEW_VER = "pkey_local_new_feature_view_ver"
    const val PKEY_NOTICE_DS_VERSION = "pkey_notice_ds_version" // 최초설치 공지 버젼
    const val PKEY_DS_NOTICE = "pkey_ds_notice"
    const val PKEY_SHOW_EXIT_BANNER_MILLIS = "pkey_show_exit_banner_millis"

    /*
     * 링크 Url
     */
    const val VERSION_JSON_URL = "http://updates.example/app/pepegallery/android/version.json"

    /*
     * 지원 메일 주소
     */
    const val SUPPORT_EMAIL_ADDRESS = "support@contact.example"

    /*
     * 플레이스토어 url
     */
    const val GOOGLE_PLAY_MARKET_APP_URL = "market://details?id=com.landenor.pepegallery"
    /**
     * An https address for the same store page and package id as the market link above.
     */
    const val GOOGLE_PLAY_WEB_APP_URL = "https://play.google.com/store/apps/details?id=com.landenor.pepegallery"

    /**
     * Converts dp to pixels using the display density of the given context, without rounding; e.g.
     * 16 dp at density 2.0 gives 32.0, and at 1.5 gives 24.0.
     */
    fun getPixelFromDp(context: Context, dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
        context.resources.displayMetrics)
    }
}
