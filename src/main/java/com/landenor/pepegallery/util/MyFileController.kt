package com.landenor.pepegallery.util

import android.os.Environment
import java.io.File

object MyFileController {
    /**
     * Returns the Pictures/appName folder, creating it when missing.
     */
    fun PreparePepeSaveDirectory(appName: String): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
