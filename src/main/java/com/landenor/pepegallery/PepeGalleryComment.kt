package com.landenor.pepegallery

import com.google.gson.annotations.SerializedName

/**
 * A comment as the server sends and takes it. LS_CHG_DTM is yyyyMMddHHmmss.
 */
class PepeGalleryComment {
    @SerializedName(value = "COMMENT_ID")
    var commentId: Int = 0

    @SerializedName(value = "IMAGE_ID")
    var imageId: Int = 0

    @SerializedName(value = "NICKNAME")
    var nickname: String? = null

    @SerializedName(value = "PASSWORD")
    var password: String? = null

    @SerializedName(value = "COMMENT")
    var comment: String? = null

    @SerializedName(value = "WRITER_UUID")
    var writerUUID: String? = null

    @SerializedName(value = "LS_CHG_DTM")
    var lsChgDtm: String? = null
}
