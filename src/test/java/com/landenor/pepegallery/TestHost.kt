package com.landenor.pepegallery

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.GalleryStubServer
import java.io.ByteArrayOutputStream
import java.time.Duration

/**
 * The host's part of a phone: a VM that says it is Android (so Retrofit answers on the main
 * thread), the stub server with the app's settings pointing at it, and a main looper to turn.
 */
object TestHost {
    private val started: GalleryStubServer by lazy {
        System.setProperty("java.vm.name", "Dalvik")
        // PepeGalleryItem reads the image address once: it reads this server's before a test moves the setting.
        GalleryStubServer().start().also { point(it); PepeGalleryItem() }
    }

    /** Each Robolectric sandbox has its own server; the settings point at the one of the sandbox asking. */
    val server: GalleryStubServer
        get() = started.also { point(it) }

    private fun point(server: GalleryStubServer) {
        System.setProperty("pepegallery.baseUrl", server.baseUrl)
        System.setProperty("pepegallery.versionUrl", server.versionUrl)
    }

    /** Creates the manifest's content providers, as a phone does before the app runs; Robolectric leaves them out. */
    fun installProviders(context: Context) {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { context.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    }

    /** Turns the main looper, its clock going on 10 ms a turn, until the condition holds, as the phone's would while the network answers. */
    fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Turns the main looper the given number of times, 10 ms each, for what should not happen to have its time. */
    fun settle(turns: Int = 30) = repeat(turns) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }

    fun png(color: Int = Color.RED, width: Int = 40, height: Int = 30): ByteArray {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bmp).drawColor(color)
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}
