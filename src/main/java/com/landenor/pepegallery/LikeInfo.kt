/*
 * Holds an image ID and UUID, serialized by Gson as IMAGE_ID and UUID.
 */
package com.landenor.pepegallery

import com.google.gson.annotations.SerializedName

data class LikeInfo(
    @field:SerializedName("IMAGE_ID")
    val imageId : Int,
    @field:SerializedName("UUID")
    val uuid : String
)
