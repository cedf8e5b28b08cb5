/*
 * Lets the user pick one image through the system document picker once storage permission is
 * granted, previews it, and uploads it. Tapping the select area runs the TedPermission check, and
 * permissionListener then opens the picker. onActivityResult stores the chosen Uri in
 * selectedImage and shows it. The register button calls save, which resolves the Uri to a File
 * (possibly through a fallback path, tracked by isTmpFile), sends it with the device UUID through
 * PepeImageUploader, and shows a result dialog. On success the result is RESULT_OK and the screen
 * closes.
 */
package com.landenor.pepegallery.upload

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import cn.pedant.SweetAlert.SweetAlertDialog
import com.landenor.pepegallery.PepeGalleryItem
import com.landenor.pepegallery.R
import com.landenor.pepegallery.util.MyAlert
import com.landenor.pepegallery.util.MyPathUtil
import com.landenor.pepegallery.util.MyUUID

import java.io.File

class PepeImageUploadActivity : AppCompatActivity() {
    companion object {
        /**
         * This request code is matched in onActivityResult to recognize the picker's reply.
         */
        private const val REQ_SELECT_IMAGE = 1
    }

    /**
     * Stays null until the picker returns an image; saveCheck refuses to upload while it is null.
     */
    private var selectedImage: Uri? = null
    /**
     * getFileFromUri sets this on each save; when true, the upload callback deletes the resolved
     * file after the request ends.
     */
    internal var isTmpFile = false

    // *********************************************************
    //  Activity Overides
    // *********************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pepe_image_upload)

        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 뒤로가기 버튼, 디폴트로 true만 해도 백버튼이 생김
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Permission is checked on every tap; if it is denied, nothing happens because
        // onPermissionDenied is empty.
        findViewById<View>(R.id.layout_image_select).setOnClickListener {
            TedPermission.with(this@PepeImageUploadActivity)
                .setGotoSettingButton(false)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .check()
        }

        val btnRegister = findViewById<Button>(R.id.btn_register)
        // The button is disabled for 1000 ms to absorb double taps, and it is re-enabled on that
        // timer whatever save does.
        btnRegister.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, 1000)
            save()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                // A cancelled pick leaves the previous selection and preview unchanged.
                selectedImage = data!!.data
                switchAttImageView(selectedImage)
            }
        }
    }

    // *********************************************************
    //  내부 함수
    // *********************************************************
    private fun switchAttImageView(imageUri: Uri?) {
        // A null Uri restores the placeholder and clears any earlier image from the view.
        if (imageUri == null) {
            findViewById<View>(R.id.layout_add_image).visibility = View.VISIBLE
            findViewById<View>(R.id.img_sel_image).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_sel_image).setImageResource(android.R.color.transparent)
        } else {
            findViewById<View>(R.id.layout_add_image).visibility = View.INVISIBLE
            findViewById<View>(R.id.img_sel_image).visibility = View.VISIBLE
            Glide.with(findViewById(R.id.img_sel_image)).load(imageUri).into(findViewById(R.id.img_sel_image))
        }
    }

    internal fun save() {
        if (!saveCheck())
            return

        // saveCheck has just returned true, so selectedImage is non-null here.
        val imgFile = getFileFromUri(selectedImage!!)
        if (imgFile == null) {
            MyAlert.showErr(this, R.string.error, R.string.invalid_image_file)
            val btnRegister = findViewById<Button>(R.id.btn_register)
            // The button is re-enabled at once instead of waiting for the delayed re-enable.
            btnRegister.isEnabled = true
            return
        }
        // The upload data carries only the writer UUID; the image goes as the separate imgFile
        // argument.
        val inputData = gatheringInputData()

        PepeImageUploader(this@PepeImageUploadActivity)
            .uploadPepeGalleryItem(inputData, imgFile, object : PepeImageUploader.RequestResultListener {
                override fun onRequestDone(isSuccess: Boolean, message: String) {
                    val title = getString(if(isSuccess) R.string.register_success else R.string.register_fail)
                    // The file from the fallback resolver is removed whether the upload succeeded
                    // or failed.
                    if(isTmpFile && imgFile.exists()) {
                        imgFile.delete()
                    }
                    // No dialog is shown if the activity is already closing, since it would need a
                    // live window.
                    if(!isFinishing) {
                        MyAlert.showOK(this@PepeImageUploadActivity,
                            title,
                            message,
                            getString(android.R.string.ok),
                            SweetAlertDialog.OnSweetClickListener { dialog ->
                            // After a failure the screen stays, so the user can try again.
                            if (isSuccess) {
                                // RESULT_OK goes back to whoever started this screen for a result.
                                setResult(RESULT_OK)
                                finish()
                            }
                        }, null)
                    }
                }
            })
    }

    private fun saveCheck(): Boolean {
        if (selectedImage == null) {
            MyAlert.showErr(this, R.string.required_input_error, R.string.msg_select_pepe_image)
            return false
        }
        return true
    }

    // *********************************************************
    //  사용하는 클래스 함수
    // *********************************************************
    private fun getFileFromUri(attachedImgUri: Uri): File? {
        // The primary resolver is tried first; only if it gives no path is the fail-proof variant
        // used, and its result is marked as a file to delete.
        var path = MyPathUtil.GetPath(this, attachedImgUri)
        if (path == null) {
            path = MyPathUtil.GetPathFailProof(this, attachedImgUri)
            isTmpFile = true
        } else {
            isTmpFile = false
        }
        // If both resolvers return null, save shows the invalid image file error.
        return if (path != null) File(path) else null
    }

    private fun gatheringInputData(): PepeGalleryItem {
        // imgFilename is left empty; only writerUUID, from MyUUID, is filled in.
        val pepeItem = PepeGalleryItem()

        pepeItem.imgFilename = ""
        val myUUID = MyUUID(this)
        pepeItem.writerUUID = myUUID.uuid

        return pepeItem
    }

    // *********************************************************
    //  Permission Listener
    // *********************************************************
    private var permissionListener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            val gallIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            gallIntent.addCategory(Intent.CATEGORY_OPENABLE)
            gallIntent.type = "image/*"
            try {
                // If no app handles the intent, ActivityNotFoundException is caught; the user sees
                // an error and the exception goes to Crashlytics.
                startActivityForResult(gallIntent, REQ_SELECT_IMAGE)
            } catch (e: ActivityNotFoundException) {
                MyAlert.showErr(
                    this@PepeImageUploadActivity,
                    R.string.error,
                    R.string.no_suitable_gallery_app
                )
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        // Denial is ignored; with setGotoSettingButton(false) no settings shortcut is offered
        // either.
        override fun onPermissionDenied(deniedPermissions: List<String>) {}
    }
}
