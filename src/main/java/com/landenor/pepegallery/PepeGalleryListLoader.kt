/*
 * Fetches one page of gallery items from the server and reports the result through a single
 * listener callback. requestPepeGalleryItems builds a Retrofit client for PepeGalleryUrl.baseUrl,
 * calls getPepeList with the position and sort order, and handles the reply asynchronously. Each
 * branch of onResponse and onFailure calls onPepeListLoadFinish exactly once, always with a
 * non-null list, empty on any problem. Only transport failures set showAlert to true.
 */
package com.landenor.pepegallery

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.landenor.pepegallery.util.MyNetworkUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PepeGalleryListLoader(private val context: Context) {
    /**
     * position and the sort ordinal go out as query values; for example, SortOrder.LikeOrder is
     * sent as sort=1.
     */
    fun requestPepeGalleryItems(position: Int, sortOrder: SortOrder, completeListener: PepeItemLoadListener) {
        // A new Retrofit instance is built on each request, so the next call picks up a changed
        // baseUrl system property.
        val retrofit = Retrofit.Builder()
                .baseUrl(PepeGalleryUrl.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        retrofit.create(PepeGalleryService::class.java).getPepeList(position, sortOrder.ordinal)
                .enqueue(object : Callback<List<PepeGalleryItem>> {
                    override fun onResponse(call: Call<List<PepeGalleryItem>>, response: Response<List<PepeGalleryItem>>) {
                        // Retrofit counts only 2xx codes as successful; any other status gives an
                        // empty list with a failure message and no alert.
                        if (response.isSuccessful) {
                            val pepeItemList = response.body()
                            if (pepeItemList != null) {
                                completeListener.onPepeListLoadFinish(pepeItemList, null, false)
                            } else {
                                // A successful reply with no body, such as a 204, is reported as
                                // an empty list with no error message.
                                val emptyList = ArrayList<PepeGalleryItem>()
                                completeListener.onPepeListLoadFinish(emptyList, null, false)
                            }
                        } else {
                            val emptyList = ArrayList<PepeGalleryItem>()
                            completeListener.onPepeListLoadFinish(
                                    emptyList, context.getString(R.string.fail_to_pepe_gallery_list), false
                            )
                        }
                    }

                    override fun onFailure(call: Call<List<PepeGalleryItem>>, t: Throwable) {
                        val emptyList = ArrayList<PepeGalleryItem>()
                        // The connectivity check decides two things: only failures while online
                        // are sent to Crashlytics, and offline failures get the disconnect message
                        // instead.
                        val isInternetAvailable = MyNetworkUtil.isInternetAvailable(context)
                        if (isInternetAvailable) {
                            FirebaseCrashlytics.getInstance().recordException(t)
                        }
                        completeListener.onPepeListLoadFinish(
                                emptyList, context.getString(
                                if (isInternetAvailable) R.string.fail_to_pepe_gallery_list else R.string.internet_disconnect_detail
                        ), true)
                    }
                })
    }

    interface PepeItemLoadListener {
        fun onPepeListLoadFinish(pepeItemList: List<PepeGalleryItem>, errMsg: String?, showAlert: Boolean)
    }
}
