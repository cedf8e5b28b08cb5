package com.landenor.pepegallery.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import java.io.File

object MyPathUtil {
    /**
     * The file path behind a file: URI, or behind a content: URI whose DATA column names an
     * existing file. Otherwise null.
     */
    fun GetPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        if (uri.scheme != "content") return null
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && it.moveToFirst()) it.getString(index)?.takeIf { p -> File(p).exists() } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Copies the URI's content into a temporary file in the cache dir and returns its path, or
     * null when it cannot be read. The caller deletes the file.
     */
    fun GetPathFailProof(context: Context, uri: Uri): String? {
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val file = File.createTempFile("upload", null, context.cacheDir)
            input.use { i -> file.outputStream().use { i.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            null
        }
    }
}
