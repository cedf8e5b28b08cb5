package com.landenor.pepegallery

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.landenor.pepegallery.util.MySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = TestHost.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = server.reset()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.list_pepe_items)
    private fun seed(n: Int) = repeat(n) { server.addImage(TestHost.png(), "writer").apply { likeCount = imageId } }

    // The like counts the cells show, top to bottom; seed() makes them the image ids.
    private fun likes(a: Activity): List<Int> {
        val l = list(a)
        val adapter = l.adapter as PepeGalleryListAdapter
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(l, 0).also { adapter.bindViewHolder(it, i) }.txtLikeCount.text.toString().toInt()
        }
    }

    @Test
    fun launchOpensMainAndLoadsFirstPage() {
        repeat(3) { server.addImage(TestHost.png(), "writer") }
        TestHost.installProviders(app)
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        TestHost.waitUntil { shadowOf(intro).peekNextStartedActivity() != null }
        val intent = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.list_pepe_items)
        TestHost.waitUntil { list.adapter!!.itemCount == 3 }
        assertTrue(main.findViewById<View>(R.id.layout_no_item).visibility != View.VISIBLE)
        // The manifest's process lifecycle provider brings AppOpenManager its ON_START.
        assertTrue(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }

    @Test
    fun pagesLoadNewestFirstUntilShortPage() {
        seed(23)
        val main = start()
        TestHost.waitUntil { list(main).adapter!!.itemCount == 10 }
        assertEquals((23 downTo 14).toList(), likes(main))
        for (n in listOf(20, 23)) {
            list(main).smoothScrollToPosition(list(main).adapter!!.itemCount - 1)
            TestHost.waitUntil { list(main).adapter!!.itemCount == n }
        }
        assertEquals((23 downTo 1).toList(), likes(main))
        seed(1)
        list(main).smoothScrollToPosition(22)
        TestHost.settle()
        assertEquals(23, list(main).adapter!!.itemCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pullToRefreshShowsNewItem() {
        seed(3)
        ShadowView.setUseRealDrawTraversals(true); ShadowView.setUseRealViewAnimations(true)
        try {
            val main = start()
            TestHost.waitUntil { list(main).adapter!!.itemCount == 3 }
            seed(1)
            val t = SystemClock.uptimeMillis()
            val swipe = main.findViewById<View>(R.id.layout_swipe_refresh)
            listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 70f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
                .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
            TestHost.waitUntil { list(main).adapter!!.itemCount == 4 }
            assertEquals(listOf(4, 3, 2, 1), likes(main))
        } finally {
            ShadowView.setUseRealDrawTraversals(false); ShadowView.setUseRealViewAnimations(false)
        }
    }

    @Test
    fun sortMenuReordersList() {
        listOf(Triple(1, 2, 3), Triple(3, 1, 2), Triple(2, 3, 1)).forEach { (like, down, comment) ->
            server.addImage(TestHost.png(), "writer").apply { likeCount = like; downCount = down; commentCount = comment }
        }
        val main = start()
        TestHost.waitUntil { likes(main) == listOf(2, 3, 1) }
        mapOf(R.id.action_like to listOf(3, 2, 1), R.id.action_download to listOf(2, 1, 3),
            R.id.action_comment to listOf(1, 3, 2), R.id.action_latest to listOf(2, 3, 1)).forEach { (id, order) ->
            shadowOf(main).clickMenuItem(id)
            TestHost.waitUntil { likes(main) == order }
        }
    }

    @Test
    fun emptyOrFailedListShowsNoItemView() {
        val main = start()
        TestHost.waitUntil { main.findViewById<View>(R.id.layout_no_item).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list(main).visibility)
        assertNull(ShadowToast.getTextOfLatestToast())
        val url = System.getProperty("pepegallery.baseUrl")
        System.setProperty("pepegallery.baseUrl", url.replace("pepe_gallery", "nothing"))
        try {
            start()
            TestHost.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            System.setProperty("pepegallery.baseUrl", url)
        }
        assertEquals(app.getString(R.string.fail_to_pepe_gallery_list), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapOpensDetailAndBackReturnsToList() {
        seed(3)
        val main = start()
        TestHost.waitUntil { list(main).findViewHolderForAdapterPosition(0) != null }
        list(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestHost.waitUntil { main.supportFragmentManager.findFragmentByTag(C.TAG_PEPE_GALLERY_DETAILS)?.isResumed == true }
        main.onBackPressed()
        TestHost.waitUntil { main.supportFragmentManager.findFragmentByTag(C.TAG_PEPE_GALLERY_DETAILS) == null }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf(3, 2, 1), likes(main))
        assertFalse(main.isFinishing)
    }

    @Test
    fun menuOpensUploadAndInformation() {
        seed(3)
        val main = start()
        TestHost.waitUntil { list(main).adapter!!.itemCount == 3 }
        shadowOf(main).clickMenuItem(R.id.action_upload)
        val upload = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(com.landenor.pepegallery.upload.PepeImageUploadActivity::class.java.name, upload.component!!.className)
        seed(1)
        shadowOf(main).receiveResult(upload, Activity.RESULT_OK, null)
        TestHost.waitUntil { list(main).adapter!!.itemCount == 4 }
        shadowOf(main).clickMenuItem(R.id.action_information)
        assertEquals(InformationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backShowsExitDialogOnceIn6Hours() {
        val main = start()
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AppExitDialog
        dialog.findViewById<View>(R.id.btn_review).performClick()
        assertEquals(C.GOOGLE_PLAY_MARKET_APP_URL, shadowOf(main).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse(C.GOOGLE_PLAY_WEB_APP_URL))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" }
        })
        shadowOf(app).checkActivities(true)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_review).performClick()
        assertEquals(C.GOOGLE_PLAY_WEB_APP_URL, shadowOf(main).nextStartedActivity.dataString)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        MySettings.setShowExitBannerMillis(app, System.currentTimeMillis() - 6 * 3600_000L - 1000)
        val main2 = start()
        main2.onBackPressed()
        val dialog2 = ShadowDialog.getLatestDialog() as AppExitDialog
        assertNotSame(dialog, dialog2)
        dialog2.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(main2.isFinishing)
    }

    @Test
    fun startStoresServerVersionInfo() {
        start()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        TestHost.waitUntil { prefs.contains(C.PKEY_LATEST_VERSION) }
        assertEquals("1.0.0", prefs.getString(C.PKEY_LATEST_VERSION, null))
        assertEquals("A new version is available.", prefs.getString(C.PKEY_UPDATE_MESSAGE, null))
    }
}
