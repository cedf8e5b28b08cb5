/*
 * Gson model holding one image id read from the IMAGE_ID field.
 */
package com.landenor.pepegallery

import com.google.gson.annotations.SerializedName

data class DownloadInfo(@SerializedName("IMAGE_ID") val imageId: Int)
