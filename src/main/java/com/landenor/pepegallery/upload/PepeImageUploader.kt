/*
 * Uploads one gallery item as a multipart request that carries the image file and the item
 * serialized to JSON, then reports the outcome through a listener. uploadPepeGalleryItem builds
 * both parts, creates a Retrofit service against PepeGalleryUrl.baseUrl and enqueues the call, so
 * it returns before the request finishes. The callback turns each outcome into a success flag plus
 * a localized message taken from the context's string resources.
 */
package com.landenor.pepegallery.upload

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.landenor.pepegallery.PepeGalleryItem
import com.landenor.pepegallery.PepeGalleryService
import com.landenor.pepegallery.PepeGalleryUrl
import com.landenor.pepegallery.R
import com.landenor.pepegallery.util.MyNetworkUtil
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PepeImageUploader(private val context: Context) {
    /**
     * Called once per upload, from whichever of onFailure or onResponse Retrofit invokes.
     */
    interface RequestResultListener {
        fun onRequestDone(isSuccess: Boolean, message: String)
    }

    fun uploadPepeGalleryItem(pgi: PepeGalleryItem, imageFile: File, listener: RequestResultListener) {
        val reqFile = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            imageFile
        )
        // The file is sent under the form field name PEPE_IMAGE, using its own file name.
        val body = MultipartBody.Part.createFormData(
            "PEPE_IMAGE",
            imageFile.name,
            reqFile
        )

        val itemData = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(pgi)
        )

        // A new Retrofit instance and service are built on every upload, and nothing is kept
        // between calls.
        val retrofit = Retrofit.Builder()
            .baseUrl(PepeGalleryUrl.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(PepeGalleryService::class.java)
        val call = service.uploadPepeItem(body, itemData)

        call.enqueue(object: Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Connectivity is checked after the failure to tell an offline device apart from a
                // server or transport error.
                val isInternetAvailable = MyNetworkUtil.isInternetAvailable(context)
                // Only failures that happen while the device is online are reported to
                // Crashlytics.
                if(isInternetAvailable) FirebaseCrashlytics.getInstance().recordException(t)

                val errMsgResId = if(isInternetAvailable) R.string.pepe_image_upload_failed else R.string.internet_disconnect_detail
                val errMsg = context.getString(errMsgResId)
                listener.onRequestDone(false, errMsg)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val msg = if(response.isSuccessful) {
                    context.getString(R.string.pepe_image_upload_success)
                } else {
                    val failMsg = context.getString(R.string.pepe_image_upload_failed)
                    // A non-2xx status such as 500 gives the failure text followed by " response
                    // code: 500".
                    failMsg + " response code: " + response.code()
                }

                listener.onRequestDone(response.isSuccessful, msg)
            }
        })
    }
}
