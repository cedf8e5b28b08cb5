package com.landenor.pepegallery

import android.util.Log

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The download count is best effort: a failure is only logged.
 */
class DownloadCallback : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (!response.isSuccessful) Log.w("DownloadCallback", "download count failed: " + response.code())
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.w("DownloadCallback", "download count failed", t)
    }
}
