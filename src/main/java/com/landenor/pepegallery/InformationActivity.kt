/*
 * Shows an information screen with the current and latest app versions, a foldable open source
 * license panel and buttons to mail support, share the store link, open the store for a review or
 * offer an update. onCreate compares the two versions once and keeps the result in
 * newVersionExist, which onBtnVersionClick reads later. The flag therefore reflects the stored
 * latest version at creation time only. The license text is read from an asset and bound during
 * onCreate. Its panel is later faded in or out by togglePanelVisibility, which also swaps the
 * arrow image.
 */
package com.landenor.pepegallery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.landenor.pepegallery.util.MyAlert
import com.landenor.pepegallery.util.MySettings
import com.landenor.pepegallery.version.AppVersion

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class InformationActivity : AppCompatActivity() {
    companion object {
        /**
         * Falls back to "\n" when the property is null; used to rejoin license lines, since
         * readLine strips line terminators.
         */
        val NEW_LINE: String = System.getProperty("line.separator") ?: "\n"
        /**
         * Asset path relative to the assets root, opened by loadLicense.
         */
        const val fileName = "os_license.txt"
    }

    /**
     * False until onCreate runs; decides whether the version button opens the update dialog.
     */
    private var newVersionExist: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_information)


        // The up arrow's press arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        val currentVersion = AppVersion.getCurrentVersion(this)
        val latestVersion = MySettings.getLatestVersion(this)
        newVersionExist = AppVersion.isNewVersionExist(currentVersion, latestVersion)

        //現在のバージョンと最新のバージョンを表示
        if (newVersionExist) {
            findViewById<ImageView>(R.id.img_view_new_version).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.txt_current_version).text = currentVersion
        findViewById<TextView>(R.id.txt_latest_version).text = latestVersion

        //オープンソースライセンスを表示
        bindLicenseText()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // Closes this screen rather than navigating to a parent; super is still called and
                // its result returned.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun bindLicenseText() {
        try {
            val txtView = findViewById<TextView>(R.id.txt_license)
            txtView.text = loadLicense()
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    @Throws(IOException::class)
    private fun loadLicense(): String {
        val sb = StringBuilder()
        // No charset is given, so the asset is decoded with the platform default charset.
        val reader = BufferedReader(InputStreamReader(resources.assets.open(fileName)))
        var line = reader.readLine()
        while (line != null) {
            // A separator is appended after every line, including the last; e.g. lines "a" and "b"
            // give "a" + NEW_LINE + "b" + NEW_LINE.
            sb.append(line).append(NEW_LINE)
            line = reader.readLine()
        }
        reader.close()
        return sb.toString()
    }

    fun onBtnOpenSourceClick(view: View) {
        val target: View = findViewById<TextView>(R.id.txt_license)
        val btn = findViewById<ImageView>(R.id.img_btn_osl_fold)

        // The license TextView itself acts as the folding panel.
        togglePanelVisibility(target, btn)
    }

    fun onBtnMailToClick(view: View) {
        val emails = arrayOf(C.SUPPORT_EMAIL_ADDRESS)
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // A bare "mailto:" limits resolution to email apps; the recipient travels as an array
            // in EXTRA_EMAIL.
            data = Uri.parse("mailto:") // データをメール関連アプリのみに限定
            putExtra(Intent.EXTRA_EMAIL, emails)
            // Subject is the app name in square brackets, e.g. "[Name]".
            putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "]")
        }

        // If no app can handle SENDTO, the tap does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    fun onBtnRecommendToFriend(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            C.GOOGLE_PLAY_WEB_APP_URL
        )
        // Wrapping in a chooser shows the app picker every time, titled with choose_an_app.
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.choose_an_app)
            )
        )
    }

    fun onBtnWriteReview(view: View) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data =
                Uri.parse(C.GOOGLE_PLAY_MARKET_APP_URL)
        }

        // A missing store app is handled by catching ActivityNotFoundException and showing an
        // error dialog.
        try {
            startActivity(intent)
        } catch (exception: android.content.ActivityNotFoundException) {
            MyAlert.showErr(
                this,
                getString(R.string.app_launch_error),
                getString(R.string.no_google_play_app)
            )
        }
    }

    fun onBtnVersionClick(view: View) {
        // Without a newer version the tap is ignored.
        if (!newVersionExist) return

        AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.update),
                object : DialogInterface.OnClickListener {
                    // Same store launch and error dialog as onBtnWriteReview;
                    // this@InformationActivity is needed because plain this is the listener object
                    // here.
                    override fun onClick(di: DialogInterface, i: Int) {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(C.GOOGLE_PLAY_MARKET_APP_URL)
                        }

                        try {
                            startActivity(intent)
                        } catch (exception: android.content.ActivityNotFoundException) {
                            MyAlert.showErr(
                                this@InformationActivity,
                                getString(R.string.app_launch_error),
                                getString(R.string.no_google_play_app)
                            )
                        }
                    }
                })
            .setNegativeButton(getString(android.R.string.cancel), null)
            .setMessage(getString(R.string.update_to_latest_app))
            .show()
    }

    /*
       オープンソースライセンスパネルの表示/非表示切替
     */
    private fun togglePanelVisibility(targetView: View, imgBtn: ImageView) {
        // The target is the opposite of the current state: VISIBLE becomes GONE, while GONE or
        // INVISIBLE becomes VISIBLE.
        val visibility =
            if (targetView.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }

        if (visibility == View.VISIBLE) {
            targetView.apply {
                this.visibility = visibility
                // Starts at alpha 0 so the animation fades in to 1; setListener(null) drops a
                // listener left by an earlier collapse, which would otherwise set GONE when this
                // fade ends.
                alpha = 0f
                animate()
                    .translationY(0f)
                    .alpha(1.0f)
                    .setListener(null)
            }
        } else {
            // Fades to 0 and sets GONE only once the animation ends, so the view stays laid out
            // during the fade.
            targetView.animate().translationY(0f).alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    targetView.visibility = View.GONE
                }
            })
        }

        val isVisible = visibility == View.VISIBLE
        val id: Int =
            if (isVisible) {
                // Arrow up when expanded, down when collapsed.
                R.drawable.ic_keyboard_arrow_up_black_24dp
            } else {
                R.drawable.ic_keyboard_arrow_down_black_24dp
            }
        imgBtn.setImageResource(id)
    }

}
