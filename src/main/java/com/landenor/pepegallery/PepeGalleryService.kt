/*
 * Declares the Retrofit endpoints, relative to the base URL, for images, likes, downloads and
 * comments, each returning a Call that the caller runs.
 */
package com.landenor.pepegallery

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface PepeGalleryService {
    // *********************************************************
    //  Pepe 관련
    // *********************************************************
    @POST("pepe")
    @Multipart
    fun uploadPepeItem(@Part image: MultipartBody.Part,
                       @Part("data") data: RequestBody): Call<ResponseBody>
    /**
     * sort takes the SortOrder ordinal, and position selects the page, as PepeGalleryListLoader
     * sends them.
     */
    @GET("pepe")
    fun getPepeList(@Query("position") position: Int,
                    @Query("sort") sort:Int): Call<List<PepeGalleryItem>>

    /**
     * Like and unlike share the like path and differ only by HTTP method, with the same JSON body.
     */
    @POST("like")
    fun doLikePepeItem(@Body jsonString: RequestBody): Call<ResponseBody>
    @HTTP(method = "DELETE", path = "like", hasBody = true)
    fun undoLikePepeItem(@Body jsonString: RequestBody): Call<ResponseBody>

    @POST("download")
    fun doDownloadImage(@Body jsonString: RequestBody): Call<ResponseBody>

    // *********************************************************
    //  Comment 관련
    // *********************************************************
    @POST("comment")
    fun submitComment(@Body jsonString: RequestBody): Call<ResponseBody>
    /**
     * Comments are fetched per image by its imageId.
     */
    @GET("comment")
    fun getCommentList(@Query("imageId") imageId: Int): Call<List<PepeGalleryComment>>
    @HTTP(method = "DELETE", path = "comment", hasBody = true)
    fun deleteComment(@Body jsonString: RequestBody): Call<ResponseBody>
}
