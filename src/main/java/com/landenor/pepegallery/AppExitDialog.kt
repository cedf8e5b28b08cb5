/*
 * Shows an exit confirmation dialog with a banner ad and two buttons, and reports the chosen
 * button to an optional listener after closing itself.
 */
package com.landenor.pepegallery

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class AppExitDialog(context: Context) : Dialog(context) {

    private var listener: ExitDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_app_exit)

        // A fresh request with no extra targeting is built and loaded each time the dialog view is
        // created.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

        // Both buttons dismiss before notifying; with no listener set they only close the dialog.
        findViewById<Button>(R.id.btn_review).setOnClickListener {
            dismiss()
            listener?.onReviewBtnClick()
        }
        findViewById<Button>(R.id.btn_exit).setOnClickListener {
            dismiss()
            listener?.onExitBtnClick()
        }
    }

    interface ExitDialogListener {
        fun onReviewBtnClick()
        fun onExitBtnClick()
    }

    fun setExitDialogListener(listener: ExitDialogListener) {
        this.listener = listener
    }
}
