package com.landenor.pepegallery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start on this machine (README): Robolectric is the phone. It creates the application
 * and its providers from the manifest, starts the launcher activity, hands IntroActivity's intent on to MainActivity
 * with the stub server running, lets the first page load, prints the screen and writes
 * target/start-screen.png. Not one of the tests: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEach { TestHost.server.addImage(TestHost.png(it), "start") }
        TestHost.installProviders(RuntimeEnvironment.getApplication())
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        TestHost.waitUntil { shadowOf(intro).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        TestHost.waitUntil { !main.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing }
        val list = main.findViewById<RecyclerView>(R.id.list_pepe_items)
        TestHost.waitUntil {
            (0 until list.childCount).all { list.getChildAt(it).findViewById<ImageView>(R.id.img_pepe_image).drawable != null }
        }

        println("Screen: ${main.title}")
        for (i in 0 until list.childCount) {
            val cell = list.getChildAt(i)
            fun count(id: Int) = cell.findViewById<TextView>(id).text
            println("cell $i: likes ${count(R.id.txt_like_count)}, downloads ${count(R.id.txt_down_count)}, comments ${count(R.id.txt_comment_count)}")
        }
        val noItem = main.findViewById<TextView>(R.id.layout_no_item)
        if (noItem.visibility == View.VISIBLE) println("message: ${noItem.text}")
        ShadowToast.getTextOfLatestToast()?.let { println("message: $it") }

        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to ${file.absolutePath}")
    }
}
