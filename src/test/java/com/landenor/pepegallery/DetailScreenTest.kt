package com.landenor.pepegallery

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.landenor.pepegallery.dao.PepeGalleryDAO
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    private val server = TestHost.server

    @Before
    fun setUp() = server.reset()

    private fun open(): PepeGalleryDetailFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.list_pepe_items)
        TestHost.waitUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        var f: PepeGalleryDetailFragment? = null
        TestHost.waitUntil {
            f = main.supportFragmentManager.findFragmentByTag(C.TAG_PEPE_GALLERY_DETAILS) as? PepeGalleryDetailFragment
            f?.view != null
        }
        return f!!
    }

    private fun <T : View> PepeGalleryDetailFragment.v(id: Int) = requireView().findViewById<T>(id)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun comment(imageId: Int, text: String) = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "comment")
        .post(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(PepeGalleryComment().also {
            it.imageId = imageId; it.nickname = "nick"; it.password = "pw"; it.comment = text
        }))).build()).execute().close()

    private fun toast(f: PepeGalleryDetailFragment, id: Int) = TestHost.waitUntil { ShadowToast.getTextOfLatestToast() == f.getString(id) }

    @Test
    fun openShowsImageLikeCountAndComments() {
        val item = server.addImage(TestHost.png(), "w").apply { likeCount = 2 }
        comment(item.imageId, "first"); comment(item.imageId, "second")
        val f = open()
        TestHost.waitUntil { f.v<ImageView>(R.id.img_pepe_image).drawable is BitmapDrawable && f.viewCommentList.childCount == 2 }
        assertEquals(f.getString(R.string.like_count_desc, 2), text(f.requireView(), R.id.txt_like_count))
        assertEquals("second", text(f.viewCommentList.getChildAt(1), R.id.txt_comment_text))
    }

    @Test
    fun likeAndUnlikeReachServerAndLocalList() {
        val item = server.addImage(TestHost.png(), "w")
        var f = open()
        val dao = PepeGalleryDAO(f.requireContext())
        f.v<View>(R.id.like_heart).performClick()
        TestHost.waitUntil { item.imageId in dao.likeList }
        f = open()
        val heart = f.v<View>(R.id.like_heart)
        assertTrue(heart.isSelected)
        assertEquals(f.getString(R.string.like_count_desc, 1), text(f.requireView(), R.id.txt_like_count))
        heart.performClick()
        TestHost.waitUntil { item.imageId !in dao.likeList }
        assertEquals(0, item.likeCount)
        assertFalse(heart.isSelected)
    }

    @Test
    fun writeCommentChecksInputsAndRemembersNickname() {
        server.addImage(TestHost.png(), "w")
        val f = open()
        fun dialog(): Dialog {
            f.v<View>(R.id.txt_write_comment).performClick()
            TestHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            return ShadowDialog.getLatestDialog()
        }
        val ids = listOf(R.id.edit_username, R.id.edit_password, R.id.edit_comment)
        var d = dialog()
        fun enter(vararg s: String) {
            ids.zip(s).forEach { (id, t) -> d.findViewById<EditText>(id).setText(t) }
            d.findViewById<View>(R.id.btn_ok).performClick()
        }
        enter("", "pw", "hi"); toast(f, R.string.input_nickname)
        enter("nick", "", "hi"); toast(f, R.string.input_password)
        enter("nick", "pw", ""); toast(f, R.string.input_comment)
        enter("nick", "pw", "hello")
        TestHost.waitUntil { f.viewCommentList.childCount == 1 }
        assertEquals("hello", text(f.viewCommentList.getChildAt(0), R.id.txt_comment_text))
        d = dialog()
        assertEquals(listOf("nick", "pw", ""), ids.map { d.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun deleteCommentNeedsRightPassword() {
        val id = server.addImage(TestHost.png(), "w").imageId
        comment(id, "hi"); comment(id, "there")
        val f = open()
        val list = f.viewCommentList
        TestHost.waitUntil { list.childCount == 2 }
        fun delete(pw: String) {
            list.getChildAt(0).findViewById<View>(R.id.btn_comment_delete).performClick()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            (d.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(pw)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        delete("bad"); toast(f, R.string.msg_http_error_401)
        assertEquals(2, list.childCount)
        delete("pw"); toast(f, R.string.success_to_delete_comment)
        TestHost.waitUntil { list.childCount == 1 }
        // The user leaves before the answer comes (the server's lock holds it back): it is dropped, with no crash.
        synchronized(server) {
            delete("pw"); f.parentFragmentManager.popBackStackImmediate()
            TestHost.waitUntil { f.context == null }
        }
        TestHost.waitUntil { URL(server.baseUrl + "comment?imageId=$id").readText() == "[]" }
        TestHost.settle(50) // the looper turns while the answer comes in
    }

    @Test
    fun missingImageWaitEndsWhenScreenIsLeft() {
        // The image never loads, so the thread that waits for it to fit the layout must end with the screen.
        server.addImage(TestHost.png(), "w").imgFilename = "missing.png"
        val before = Thread.getAllStackTraces().keys
        val f = open()
        var waits = emptySet<Thread>()
        TestHost.waitUntil {
            waits = Thread.getAllStackTraces().filter { (t, st) ->
                t !in before && st.any { it.className.startsWith(PepeGalleryDetailFragment::class.java.name) }
            }.keys
            waits.isNotEmpty()
        }
        f.parentFragmentManager.popBackStackImmediate()
        TestHost.waitUntil { waits.none { it.isAlive } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun saveWritesPngOnlyWithPermission() {
        val item = server.addImage(TestHost.png(), "w")
        val f = open()
        TestHost.waitUntil { f.v<ImageView>(R.id.img_pepe_image).drawable is BitmapDrawable }
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pepe Gallery")
        shadowOf(f.requireActivity()).clickMenuItem(R.id.action_save)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A file where the folder goes: the write fails and says so.
        dir.parentFile!!.mkdirs(); dir.writeText("")
        shadowOf(f.requireActivity()).clickMenuItem(R.id.action_save)
        toast(f, R.string.fail_to_save)
        dir.delete()
        shadowOf(f.requireActivity()).clickMenuItem(R.id.action_save)
        toast(f, R.string.saved)
        TestHost.waitUntil { item.downCount == 1 }
        assertEquals(listOf("png"), dir.listFiles()!!.map { it.extension })
    }
}
