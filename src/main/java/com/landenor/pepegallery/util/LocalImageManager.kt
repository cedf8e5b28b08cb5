package com.landenor.pepegallery.util

import android.graphics.BitmapFactory

object LocalImageManager {
    /**
     * Reads only the image header, e.g. "image/png". Null when the file is not a decodable image.
     */
    fun GetMimeTypeFromFile(path: String): String? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options.outMimeType
    }
}
