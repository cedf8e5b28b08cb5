/*
 * Drives the image upload screen under Robolectric against the in-memory gallery server and checks
 * both the dialogs it shows and what the server stored. Each test starts from an emptied server
 * and a freshly set-up activity with a PNG written to its files folder. pick() feeds a chosen uri
 * back through the document picker, and register() presses the button and turns the main looper
 * until a dialog appears. listed() and stored() then read the server directly over HTTP. Tests
 * pick before registering, except the one that checks the missing-image warning.
 */
package com.landenor.pepegallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import cn.pedant.SweetAlert.R as SR
import com.google.gson.Gson
import com.landenor.pepegallery.upload.PepeImageUploadActivity
import com.landenor.pepegallery.util.MyUUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UploadScreenTest {
    private val server = TestHost.server
    private val bytes = TestHost.png()
    private lateinit var act: PepeImageUploadActivity
    private lateinit var pic: File

    @Before
    fun setUp() {
        server.reset()
        act = Robolectric.buildActivity(PepeImageUploadActivity::class.java).setup().get()
        pic = File(act.filesDir, "pic.png").apply { writeBytes(bytes) }
    }

    private fun pick(uri: Uri) {
        // Granting the permission first is what lets the click start the picker; the first test
        // shows that a click without it starts nothing.
        shadowOf(act.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        act.findViewById<View>(R.id.layout_image_select).performClick()
        // Takes the picker intent the click started, and receiveResult hands the uri back as if
        // the user had chosen it.
        val req = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to "image/*", req.action to req.type)
        shadowOf(act).receiveResult(req, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun register() {
        act.findViewById<View>(R.id.btn_register).performClick()
        // The upload answers over the network, so the looper is turned until a dialog shows,
        // failing with "timed out" after 10 seconds.
        TestHost.waitUntil { ShadowDialog.getLatestDialog() != null }
    }

    private fun text(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * Reads the server's first page, newest first, straight over HTTP rather than through the app.
     */
    private fun listed() = Gson().fromJson(URL(server.baseUrl + "pepe?position=0&sort=0").readText(), Array<PepeGalleryItem>::class.java)

    private fun stored(item: PepeGalleryItem) = URL(server.baseUrl + "pepe_images/" + item.imgFilename).readBytes()

    @Test
    fun imageAreaOpensPickerOnlyWithPermissionAndShowsPick() {
        act.findViewById<View>(R.id.layout_image_select).performClick()
        assertNull(shadowOf(act).nextStartedActivity)
        pick(Uri.fromFile(pic))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.img_sel_image).visibility)
        assertEquals(View.INVISIBLE, act.findViewById<View>(R.id.layout_add_image).visibility)
    }

    @Test
    fun registerWithoutImageShowsRequiredInput() {
        register()
        assertEquals(act.getString(R.string.required_input_error), text(SR.id.title_text))
    }

    @Test
    fun registerUploadsAndOkClosesWithResultOk() {
        pick(Uri.fromFile(pic))
        register()
        assertEquals(act.getString(R.string.register_success), text(SR.id.title_text))
        val item = listed().single()
        assertEquals(MyUUID(act).uuid, item.writerUUID)
        assertArrayEquals(bytes, stored(item))
        assertTrue(pic.exists())
        ShadowDialog.getLatestDialog().findViewById<View>(SR.id.confirm_button).performClick()
        TestHost.waitUntil { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
    }

    @Test
    fun serverErrorShowsFailWithCode() {
        pick(Uri.fromFile(pic))
        // Changing the path prefix makes the stub answer 404 to the upload; finally puts the
        // address back so later tests still reach the server.
        System.setProperty("pepegallery.baseUrl", server.baseUrl.replace("pepe_gallery", "nothing"))
        try {
            register()
        } finally {
            System.setProperty("pepegallery.baseUrl", server.baseUrl)
        }
        assertEquals(act.getString(R.string.register_fail), text(SR.id.title_text))
        assertTrue(text(SR.id.content_text).contains("response code: 404"))
    }

    @Test
    fun unreadableUriShowsInvalidFile() {
        // No provider or registered stream serves this uri, so reading it fails.
        pick(Uri.parse("content://nothing/1"))
        register()
        assertTrue(text(SR.id.content_text).contains(act.getString(R.string.invalid_image_file)))
        assertTrue(listed().isEmpty())
    }

    @Test
    fun contentUriIsCopiedToTempFileThatIsDeletedAfterUpload() {
        val uri = Uri.parse("content://pics/1")
        shadowOf(act.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        pick(uri)
        register()
        assertArrayEquals(bytes, stored(listed().single()))
        // Only names beginning with "upload" are checked, so other cache files do not affect the
        // result.
        assertEquals(listOf<String>(), act.cacheDir.list()!!.filter { it.startsWith("upload") })
    }
}
