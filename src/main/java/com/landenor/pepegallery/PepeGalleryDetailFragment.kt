/*
 * Shows one gallery image full size with its like count and comments, and lets the user like it,
 * save it and manage comments. The item arrives through the arguments that newInstance sets and is
 * read in onCreate; onCreateView then loads the image, starts a thread that fits the layout to the
 * bitmap's ratio, restores the like state from the local DAO and asks the server for comments.
 * Each server call builds its own Retrofit client and sends a JSON body made with Gson, and
 * comment submits and deletes reload the list through requestCommentList. Saving waits for the
 * storage permission, writes the shown bitmap as PNG on a worker thread and then reports the
 * download.
 */
package com.landenor.pepegallery

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.landenor.pepegallery.dao.PepeGalleryDAO
import com.landenor.pepegallery.util.LocalImageManager
import com.landenor.pepegallery.util.MyAdManager
import com.landenor.pepegallery.util.MyFileController
import com.landenor.pepegallery.util.MyUUID

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import xyz.hanks.library.bang.SmallBangView

class PepeGalleryDetailFragment : Fragment() {
    /**
     * The item being shown, read from the arguments in onCreate; its likeCount and isLike are
     * changed in place by the like button.
     */
    lateinit var pgi: PepeGalleryItem
    lateinit var viewCommentList: RecyclerView

    /**
     * Holds the interstitial once loading succeeds and is reset to null when loading fails.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be built through newInstance, because a missing argument is null and
        // the cast to PepeGalleryItem then throws.
        pgi = arguments?.getSerializable(BD_KEY_PEPE_GALLERY_ITEM) as PepeGalleryItem
        setHasOptionsMenu(true)
    }

    /**
     * Handed to TedPermission by the save menu item; only a grant does any work, and a denial does
     * nothing.
     */
    private val permissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            // permission granted
            val view = this@PepeGalleryDetailFragment.view ?: return
            // Returns silently when the view is gone or the image isn't on screen yet, so saving
            // before Glide has set a bitmap does nothing.
            val img = view.findViewById<ImageView>(R.id.img_pepe_image) ?: return
            val bitmapDrawable = img.drawable as? BitmapDrawable ?: return
            val bmp = bitmapDrawable.bitmap

            // Compression and file writes run off the main thread. The download count is only
            // requested after saveImage returns, so a thrown IOException skips it and is shown.
            AsyncTask.execute {
                try {
                    val baos = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    saveImage(baos.toByteArray())

                    // 다운로드 요청 계수 증가
                    requestDoDownload(pgi.imageId)
                } catch (e: IOException) {
                    // The toast is posted to the UI thread because this runs on the worker thread;
                    // a null activity means the fragment is detached, and nothing is shown.
                    activity?.let { a -> a.runOnUiThread { Toast.makeText(a, R.string.fail_to_save, Toast.LENGTH_SHORT).show() } }
                }
            }
        }

        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
            // permission denied
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pepe_gallery_detail, container, false)

        val context = requireContext()
        // Starts loading the interstitial as soon as the view is built; the callbacks only store
        // or clear mInterstitialAd.
        InterstitialAd.load(context, MyAdManager.getInterstitialAdId(context, R.string.ad_id_image_save_interstitial),
                MyAdManager.GetAdRequest(), object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        mInterstitialAd = ad
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }
                })

        // When the host is not an AppCompatActivity, this stays null, so the up button isn't shown
        // and the ratio update posted at the end of the layout thread is skipped too.
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        appCompatActivity?.supportActionBar?.setDisplayShowHomeEnabled(true)

        viewCommentList = view.findViewById(R.id.comment_list)

        // Glide ties the load to this fragment's lifecycle, so it stops when the fragment goes
        // away.
        Glide
                .with(this)
                .load(Uri.parse(pgi.getImageUrl()))
                .into(view.findViewById<ImageView>(R.id.img_pepe_image))

        // 이미지가 표시되면 이미지 비율에 맞춰 레이아웃 조정
        // The wait ends with this view, so an image that never loads doesn't keep it polling.
        val viewLifecycle = viewLifecycleOwner.lifecycle
        Thread(Runnable {
            val imageView = view.findViewById<ImageView>(R.id.img_pepe_image)
            // Polls every 100 ms until the view has been laid out and Glide has set a drawable,
            // since the bitmap size is only known then.
            while (imageView.width <= 0 || imageView.drawable == null) {
                if (viewLifecycle.currentState == Lifecycle.State.DESTROYED) return@Runnable
                Thread.sleep(100)
            }

            // Any drawable other than a BitmapDrawable ends the wait with no ratio change.
            val bitmapDrawable = imageView.drawable as? BitmapDrawable ?: return@Runnable
            val bmp = bitmapDrawable.bitmap

            // ConstraintSet changes the view hierarchy, so the update is posted to the UI thread
            // rather than run on this thread.
            appCompatActivity?.runOnUiThread(DimensionRatioRunnable(view, bmp))
        }).start()

        view.findViewById<SmallBangView>(R.id.like_heart).setOnClickListener {
            // The count moves before isLike flips: an unliked item with likeCount 5 shows 6 and
            // becomes liked, and a second tap shows 5 again.
            if (pgi.isLike) {
                view.findViewById<SmallBangView>(R.id.like_heart).isSelected = false
                view.findViewById<TextView>(R.id.txt_like_count).text = getString(R.string.like_count_desc, --pgi.likeCount)
            } else {
                view.findViewById<SmallBangView>(R.id.like_heart).likeAnimation()
                view.findViewById<SmallBangView>(R.id.like_heart).isSelected = true
                view.findViewById<TextView>(R.id.txt_like_count).text = getString(R.string.like_count_desc, ++pgi.likeCount)
            }
            // Flipped after the count update, so requestDoLike receives the new state (true means
            // like, false means unlike).
            pgi.isLike = !pgi.isLike

            // 좋아요/싫어요 요청
            requestDoLike(pgi.imageId, pgi.isLike)
        }

        view.findViewById<TextView>(R.id.txt_like_count).text = getString(R.string.like_count_desc, pgi.likeCount)

        view.findViewById<TextView>(R.id.txt_write_comment).setOnClickListener(WriteCommentClickListener(this, context))

        // The local like list decides the heart state, whatever isLike the passed item carried; it
        // is set before any tap can reach the listener above.
        pgi.isLike = PepeGalleryDAO(context).likeList.contains(pgi.imageId)
        view.findViewById<SmallBangView>(R.id.like_heart).isSelected = pgi.isLike

        // 코멘트 리스트 요청
        requestCommentList(pgi.imageId)

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Only the save action is shown on this screen; each item is looked up with ?. so a menu
        // without it is skipped.
        menu.findItem(R.id.action_upload)?.isVisible = false
        menu.findItem(R.id.action_save)?.isVisible = true
        menu.findItem(R.id.action_sort)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Without a context the selection is not handled and false is returned.
        return context?.let {
            when (item.itemId) {
                R.id.action_save -> {
                    // The save work happens in permissionListener once the permission is granted,
                    // asynchronously after this call returns.
                    TedPermission.with(it)
                            .setGotoSettingButton(false)
                            .setPermissionListener(permissionListener)
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check()

                    // This return leaves onOptionsItemSelected itself, not only the let block.
                    return true
                }
                android.R.id.home -> {
                    activity?.onBackPressed()
                    return true
                }
            }
            // Items other than save and home are passed to the default handling.
            return super.onOptionsItemSelected(item)
        } ?: false
    }

    /**
     * The response goes to CommentListCallback, which gets this fragment; it is requested on view
     * creation and after each successful delete or answered submit.
     */
    private fun requestCommentList(imageId: Int) {
        val retrofit = Retrofit
                .Builder()
                .baseUrl(PepeGalleryUrl.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        // request comment list
        retrofit.create(PepeGalleryService::class.java)
                .getCommentList(imageId)
                .enqueue(CommentListCallback(this))
    }

    internal fun submitComment(commentData: PepeGalleryComment) {
        val data = Gson().toJson(commentData)
        // The comment is sent as a JSON body; delete, like and download requests build their
        // bodies the same way.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data)

        val retrofit = Retrofit
                .Builder()
                .baseUrl(PepeGalleryUrl.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        // submit comment
        retrofit.create(PepeGalleryService::class.java)
                .submitComment(requestBody)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                    ) {
                        // The list is reloaded even after a non-success code. Only a transport
                        // failure skips the reload. An answer after the fragment is gone is dropped.
                        val context = context ?: return
                        // The failure toast appends the HTTP code, for example the
                        // fail_to_submit_comment text followed by "response code: 500".
                        if (!response.isSuccessful) {
                            Toast.makeText(context, getString(R.string.fail_to_submit_comment) + "response code: " + response.code(), Toast.LENGTH_SHORT).show()
                        }

                        // 코멘트 리스트 요청
                        requestCommentList(pgi.imageId)
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // A transport failure after the fragment has detached is dropped without a
                        // toast.
                        Toast.makeText(context ?: return, R.string.fail_to_submit_comment, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    internal fun deleteComment(commentData: PepeGalleryComment) {
        val data = Gson().toJson(commentData)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data)

        val retrofit = Retrofit
                .Builder()
                .baseUrl(PepeGalleryUrl.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        // delete comment
        retrofit.create(PepeGalleryService::class.java)
                .deleteComment(requestBody)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                    ) {
                        // A non-success code shows a mapped message and keeps the current list. An
                        // answer after the fragment is gone is dropped.
                        val context = context ?: return
                        // getErrorMessage maps 401, 404 and 500 to fixed strings and uses the
                        // server's reason text for other codes.
                        if (!response.isSuccessful) {
                            val msg = getErrorMessage(response)

                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            return
                        }

                        Toast.makeText(context, R.string.success_to_delete_comment, Toast.LENGTH_SHORT).show()

                        // 코멘트 리스트 요청
                        requestCommentList(pgi.imageId)
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Toast.makeText(context ?: return, R.string.fail_to_delete_comment, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Runs on the worker thread started by permissionListener; write failures surface as
     * IOException to that caller, which shows fail_to_save.
     */
    @Throws(IOException::class)
    internal fun saveImage(imageByteArray: ByteArray) {
        val context = requireContext()
        val appName = context.getString(R.string.app_name)

        val directory = MyFileController.PreparePepeSaveDirectory(appName)

        // The bytes are first written under a bare millisecond name, because the extension is only
        // known after the file's type is read back.
        val tmpFile = File(directory, System.currentTimeMillis().toString())
        FileOutputStream(tmpFile).use { fos ->
            fos.write(imageByteArray)
            fos.flush()
        }

        // The MIME type comes from the written file, and MimeTypeMap turns it into an extension,
        // so image/png gives png and a final name of the form <millis>.png; an unknown type leaves
        // ext null, which the concatenation writes as the text null.
        val type = LocalImageManager.GetMimeTypeFromFile(tmpFile.path)
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
        val realFile = File(directory, "" + System.currentTimeMillis() + "." + ext)

        // The final name takes a new timestamp, so it can differ from the temporary name.
        tmpFile.renameTo(realFile)

        // The worker thread cannot show a toast directly, so it is posted to the UI thread; a
        // detached fragment shows none.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show()
            }
        })

        // Asks the media scanner to index the new file so gallery apps can find it.
        activity?.sendBroadcast(
                Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(realFile)
                )
        )
    }

    /**
     * The uuid from MyUUID is sent with the image id; the captured context `it` is also used by
     * the callbacks, with no check that the fragment is still attached.
     */
    private fun requestDoLike(imageId: Int, isLike: Boolean) {
        context?.let {
            val uuid = MyUUID(it).uuid

            val likeInfo = LikeInfo(imageId, uuid)

            val data = Gson().toJson(likeInfo)
            val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data)

            // 펩모지 선호 표현
            val retrofit = Retrofit
                    .Builder()
                    .baseUrl(PepeGalleryUrl.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            val pepeGalleryService = retrofit.create(PepeGalleryService::class.java)

            // The screen has already been updated before this request, so the request only tells
            // the server and, on success, the local list.
            val requestLike = if (isLike) {
                // like pepe item
                pepeGalleryService.doLikePepeItem(requestBody)
            } else {
                // unlike pepe item
                pepeGalleryService.undoLikePepeItem(requestBody)
            }

            requestLike.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                           call: Call<ResponseBody>,
                           response: Response<ResponseBody>
                ) {
                    // A non-success code shows fail_to_like with the code appended and leaves the
                    // local like list unchanged.
                    if (!response.isSuccessful) {
                        Toast.makeText(it, it.getString(R.string.fail_to_like) + "response code: " + response.code(),
                            Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Recording the like locally is what lets onCreateView restore the heart state
                    // the next time this item is opened.
                    PepeGalleryDAO(it).doLike(imageId, isLike)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Toast.makeText(it, R.string.fail_to_like, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Called from the save worker thread once saveImage has returned; enqueue is asynchronous, and
     * the result goes to DownloadCallback.
     */
    internal fun requestDoDownload(imageId: Int) {
        val downloadInfo = DownloadInfo(imageId)

        val data = Gson().toJson(downloadInfo)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data)

        val retrofit = Retrofit
            .Builder()
            .baseUrl(PepeGalleryUrl.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val pepeGalleryService = retrofit.create(PepeGalleryService::class.java)
        pepeGalleryService.doDownloadImage(requestBody).enqueue(DownloadCallback())
    }

    companion object {
        private const val BD_KEY_PEPE_GALLERY_ITEM = "pepe_gallery_item"

        /**
         * The item is stored in the arguments bundle, which the framework keeps when it recreates
         * the fragment, and onCreate reads it from there.
         */
        fun newInstance(
                pgi: PepeGalleryItem
        ) = PepeGalleryDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(BD_KEY_PEPE_GALLERY_ITEM, pgi)
            }
        }

    }

    /**
     * For example, 404 gives the msg_http_error_404 string, while 403 falls to else and returns
     * the response's reason text.
     */
    private fun getErrorMessage(response: Response<ResponseBody>): String {
        // HTTP 오류 코드에 맞는 메시지 반환
        return when (response.code()) {
            401 -> getString(R.string.msg_http_error_401)
            404 -> getString(R.string.msg_http_error_404)
            500 -> getString(R.string.msg_http_error_500)
            else -> response.message()
        }
    }

}
