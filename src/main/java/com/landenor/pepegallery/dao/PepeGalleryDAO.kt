/*
 * Keeps the set of image ids the user has liked in the local SQLite table TB_LIKE_LIST and reads
 * that set back.
 */
package com.landenor.pepegallery.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class PepeGalleryDAO(private val context: Context) {
    /**
     * Each access queries every row again and returns a new list; it is empty when nothing is
     * liked.
     */
    val likeList: List<Int> get() {
        val dataBase: SQLiteDatabase = PepeGalleryDB.getInstance(context).readableDatabase
        val likeList = ArrayList<Int>()
        val cursor =
            dataBase.query(PepeGalleryDB.TB_LIKE_LIST, PepeGalleryDB.TOT_LIKE_LIST_COLS, null, null, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) likeList.add(cursor.getInt(0))
            cursor.close()
        }

        return likeList
    }

    fun doLike(imageId: Int, isLike: Boolean) {
        val dataBase: SQLiteDatabase = PepeGalleryDB.getInstance(context).writableDatabase
        // The row is deleted first, so a repeat like cannot hit the IMAGE_ID primary-key conflict,
        // and isLike = false simply removes the like.
        undoLike(dataBase, imageId)
        if (isLike) {
            val values = ContentValues()
            values.put("IMAGE_ID", imageId)
            dataBase.insert(PepeGalleryDB.TB_LIKE_LIST, null, values)
        }
    }

    private fun undoLike(db: SQLiteDatabase, imageId: Int) {
        db.delete(
            PepeGalleryDB.TB_LIKE_LIST, "IMAGE_ID=?",
            arrayOf(imageId.toString())
        )
    }
}
