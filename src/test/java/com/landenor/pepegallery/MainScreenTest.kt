package com.landenor.pepegallery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = TestHost.server

    @Before
    fun setUp() = server.reset()

    @Test
    fun launchOpensMainAndLoadsFirstPage() {
        repeat(3) { server.addImage(TestHost.png(), "writer") }
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        TestHost.waitUntil { shadowOf(intro).peekNextStartedActivity() != null }
        val intent = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.list_pepe_items)
        TestHost.waitUntil { list.adapter!!.itemCount == 3 }
        assertTrue(main.findViewById<View>(R.id.layout_no_item).visibility != View.VISIBLE)
    }
}
