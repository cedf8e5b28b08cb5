package com.landenor.pepegallery.version

import com.google.gson.annotations.SerializedName

class VersionCheckResult {

    @SerializedName(value = "LATEST_VER")
    var mLatestVer: String? = null

    @SerializedName(value = "MINIMUM_VER")
    var mMinimumVer: String? = null

    @SerializedName(value = "UPDATE_MSG")
    var mUpdateMsg: String? = null

    @SerializedName(value = "NOTICE_VER")
    var mNoticeVer: Int = 0

    @SerializedName(value = "NOTICE_TITLE")
    var mNoticeTitle: String? = null

    @SerializedName(value = "NOTICE_MSG")
    var mNoticeMsg: String? = null

    @SerializedName(value = "ASK_REVIEW")
    var mAskReview: Boolean = false
}
