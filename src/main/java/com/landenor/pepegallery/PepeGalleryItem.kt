/*
 * Holds one gallery image record, mapped from JSON by Gson through the @SerializedName keys and
 * Serializable so it can be passed into the detail fragment. getImageUrl joins a shared base URL
 * with the filename.
 */
package com.landenor.pepegallery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PepeGalleryItem : Serializable {

    companion object {
        private val IMAGE_BASE_URL  = PepeGalleryUrl.pepeImageBaseUrl
    }

    @SerializedName(value = "IMAGE_ID")
    var imageId: Int = 0

    @SerializedName(value = "LIKE_COUNT")
    var likeCount: Int = 0

    @SerializedName(value = "DOWN_COUNT")
    var downCount: Int = 0

    @SerializedName(value = "COMMENT_COUNT")
    var commentCount: Int = 0

    @SerializedName(value = "IMG_FILENAME")
    var imgFilename: String? = null

    @SerializedName(value = "LS_CHG_DTM")
    var lsChgDtm: String? = null

    @SerializedName(value = "WRITER_UUID")
    var writerUUID: String? = null

    @SerializedName(value = "DEL_YN")
    var delYn: Int = 0

    @Transient
    var isLike: Boolean = false

    /**
     * Throws a NullPointerException if imgFilename was absent from the JSON.
     */
    fun getImageUrl(): String {
        return IMAGE_BASE_URL + imgFilename!!
    }
}
