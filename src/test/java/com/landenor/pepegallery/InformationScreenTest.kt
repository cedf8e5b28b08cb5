package com.landenor.pepegallery

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.pedant.SweetAlert.SweetAlertDialog
import com.landenor.pepegallery.util.MySettings
import com.landenor.pepegallery.version.AppVersion
import com.landenor.pepegallery.version.VersionCheckResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InformationScreenTest {
    private val market = "market://details?id=com.landenor.pepegallery"

    private fun open(latest: String? = null): InformationActivity {
        latest?.let { v -> MySettings.setLatestVersionInfo(RuntimeEnvironment.getApplication(), VersionCheckResult().apply { mLatestVer = v }) }
        return Robolectric.buildActivity(InformationActivity::class.java).setup().get()
    }

    private fun tap(a: InformationActivity, textId: Int) = ArrayList<View>().also {
        a.window.decorView.findViewsWithText(it, a.getString(textId), View.FIND_VIEWS_WITH_TEXT)
    }.single().performClick()

    private fun text(a: InformationActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun started(a: InformationActivity) = shadowOf(a).nextStartedActivity

    @Test
    fun showsVersionsWithoutMarkWhenEqual() {
        val a = open()
        assertEquals("1.0.0", text(a, R.id.txt_current_version))
        assertEquals("1.0.0", text(a, R.id.txt_latest_version))
        val mark = a.findViewById<View>(R.id.img_view_new_version)
        assertEquals(View.GONE, mark.visibility)
        (mark.parent as View).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun newerVersionShowsMarkAndOffersUpdate() {
        val a = open("1.10.0")
        assertEquals("1.10.0", text(a, R.id.txt_latest_version))
        val mark = a.findViewById<View>(R.id.img_view_new_version)
        assertEquals(View.VISIBLE, mark.visibility)
        (mark.parent as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(a.mainLooper).idle()
        val i = started(a)
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals(market, i.dataString)
    }

    @Test
    fun licenceRowFoldsAndUnfolds() {
        val a = open()
        val txt = a.findViewById<TextView>(R.id.txt_license)
        val arrow = a.findViewById<ImageView>(R.id.img_btn_osl_fold)
        val license = a.assets.open("os_license.txt").reader().readText()
        val row = arrow.parent as View
        row.performClick()
        assertEquals(View.VISIBLE, txt.visibility)
        assertEquals(license, txt.text.toString())
        assertEquals(R.drawable.ic_keyboard_arrow_up_black_24dp, shadowOf(arrow.drawable).createdFromResId)
        row.performClick()
        TestHost.waitUntil { txt.visibility == View.GONE }
        assertEquals(R.drawable.ic_keyboard_arrow_down_black_24dp, shadowOf(arrow.drawable).createdFromResId)
    }

    @Test
    fun mailOpensComposeOnlyWithMailApp() {
        val a = open()
        tap(a, R.string.contact_by_mail)
        assertNull(started(a))
        val mail = ComponentName("com.mail", "com.mail.Compose")
        shadowOf(a.packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        tap(a, R.string.contact_by_mail)
        val i = started(a)
        assertEquals(Intent.ACTION_SENDTO, i.action)
        assertEquals("mailto:", i.dataString)
        assertEquals(listOf(C.SUPPORT_EMAIL_ADDRESS), i.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("[Pepe Gallery]", i.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun recommendOpensShareChooser() {
        val a = open()
        tap(a, R.string.recommend_to_friend)
        val i = started(a)
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        val send = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(C.GOOGLE_PLAY_WEB_APP_URL, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun reviewOpensStoreOrShowsError() {
        val a = open()
        tap(a, R.string.write_review)
        assertEquals(market, started(a).dataString)
        shadowOf(a.application).checkActivities(true)
        tap(a, R.string.write_review)
        val d = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertEquals(a.getString(R.string.app_launch_error), d.findViewById<TextView>(cn.pedant.SweetAlert.R.id.title_text).text.toString())
    }

    @Test
    fun versionComparesPartByPart() {
        assertTrue(AppVersion.isNewVersionExist("1.9.0", "1.10.0"))
        assertFalse(AppVersion.isNewVersionExist("1.10.0", "1.9.0"))
        assertFalse(AppVersion.isNewVersionExist("1.2.0", "1.2.0"))
        assertTrue(AppVersion.isNewVersionExist("1.0", "1.0.1"))
        assertFalse(AppVersion.isNewVersionExist("1.0.1", "1.0"))
        assertFalse(AppVersion.isNewVersionExist("1.0", "1.0.0"))
    }
}
