/*
 * Opens the app's SQLite file through SQLiteOpenHelper behind a single lazily created instance. On
 * first creation it makes one table holding liked image ids.
 */
package com.landenor.pepegallery.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class PepeGalleryDB(// 생성자
    context: Context, dbName: String, factory: SQLiteDatabase.CursorFactory?, version: Int
) : SQLiteOpenHelper(context, dbName, factory, version) {
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        if (sqLiteDatabase != null) {
            createTables(sqLiteDatabase)
        }
    }

    private fun createTables(db: SQLiteDatabase) {
        // IMAGE_ID is the primary key, so each image id can appear at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_LIKE_LIST + " ( "
                + "IMAGE_ID INTEGER PRIMARY KEY" + ")")
    }

    /**
     * Nothing runs on a version change; the schema exists only at DB_VERSION 1.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
    companion object {
        /**
         * -1 is the value SQLiteDatabase.insert returns when a row cannot be inserted.
         */
        const val DB_ERROR = -1L
        private const val DB_NAME = "pepegallery.db" // 파일로 존재하는 DB명
        private const val DB_VERSION = 1
        private var instance: PepeGalleryDB? = null

        // 테이블 명
        const val TB_LIKE_LIST = "TB_LIKE_LIST"
        val TOT_LIKE_LIST_COLS = arrayOf(
            "IMAGE_ID"
        )

        /**
         * The helper is created on the first call with that call's Context, and later calls reuse
         * it.
         */
        fun getInstance(context: Context): PepeGalleryDB {
            if (instance == null) {
                instance = PepeGalleryDB(context, DB_NAME, null, DB_VERSION)
            }
            return instance!!
        }
    }
}
