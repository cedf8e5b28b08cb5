/*
 * Wraps SweetAlertDialog so callers can show success, error and warning dialogs from either string
 * resource ids or plain strings. Each public overload resolves resource ids with context.getString
 * and then passes everything to the private show, which builds, configures and displays the dialog
 * in one step. The public show overload is the only entry point that lets the caller choose
 * closeWhenConfirm; every other overload passes true.
 */
package com.landenor.pepegallery.util

import android.content.Context
import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener

object MyAlert {
    fun showOK(context: Context, titleId: Int, bodyId: Int, confirmText: String? = null, confirmClickListener: OnSweetClickListener? = null) {
        val title = context.getString(titleId)
        val body = context.getString(bodyId)
        showOK(context, title, body, confirmText, confirmClickListener)
    }

    /**
     * Uses the normal dialog type and always sets both a confirm and a cancel button, because both
     * text ids are required.
     */
    fun show(context: Context, closeWhenConfirm: Boolean, titleId: Int, bodyId: Int, confirmTextId: Int, confirmClickListener: OnSweetClickListener?, cancelTextId: Int, cancelClickListener: OnSweetClickListener?) {
        val title = context.getString(titleId)
        val body = context.getString(bodyId)
        show(context, SweetAlertDialog.NORMAL_TYPE, closeWhenConfirm, title, body, context.getString(confirmTextId), confirmClickListener, context.getString(cancelTextId), cancelClickListener)
    }

    fun showOK(context: Context, title: String, body: String, confirmText: String? = null, confirmClickListener: OnSweetClickListener? = null, cancelText: String? = null, cancelClickListener: OnSweetClickListener? = null) {
        show(context, SweetAlertDialog.SUCCESS_TYPE, true, title, body, confirmText, confirmClickListener, cancelText, cancelClickListener)
    }

    fun showErr(context: Context, titleId: Int, bodyId: Int) {
        val title = context.getString(titleId)
        val body = context.getString(bodyId)
        showErr(context, title, body)
    }

    /**
     * Passing null texts and listeners means no custom confirm or cancel button is configured
     * here.
     */
    fun showErr(context: Context, title: String, body: String) {
        show(context, SweetAlertDialog.ERROR_TYPE, true, title, body, null, null, null, null)
    }

    fun showWarn(context: Context, titleId: Int, bodyId: Int) {
        val title = context.getString(titleId)
        val body = context.getString(bodyId)
        showWarn(context, title, body)
    }

    fun showWarn(context: Context, title: String, body: String,
                 confirmText: String? = null, confirmClickListener: OnSweetClickListener? = null,
                 cancelText: String? = null, cancelClickListener: OnSweetClickListener? = null) {
        show(context, SweetAlertDialog.WARNING_TYPE, true, title, body, confirmText, confirmClickListener, cancelText, cancelClickListener)
    }

    /**
     * This resource-id variant always sets both a confirm button and a cancel button.
     */
    fun showWarn(context: Context,
                 titleId: Int, bodyId: Int,
                 confirmTextId: Int, confirmClickListener: OnSweetClickListener?,
                 cancelTextId: Int, cancelClickListener: OnSweetClickListener?) {
        val title = context.getString(titleId)
        val body = context.getString(bodyId)
        show(context, SweetAlertDialog.WARNING_TYPE, true, title, body,
            context.getString(confirmTextId), confirmClickListener,
            context.getString(cancelTextId), cancelClickListener)
    }

    private fun show(context: Context, alertType: Int, closeWhenConfirm: Boolean, title: String, body: String,
                     confirmText: String?, confirmClickListener: OnSweetClickListener?,
                     cancelText: String?, cancelClickListener: OnSweetClickListener?) {
        val dlg = SweetAlertDialog(context, alertType).apply {
            setTitleText(title)
            // trimIndent drops the blank first and last lines of the raw string, so a single-line
            // body ends up followed by one trailing line break.
            setContentText("""
                ${body}

                """.trimIndent())
        }

        // Confirm text and listener are set only when confirmText is non-null, so a listener
        // passed without text is ignored.
        confirmText?.let {
            dlg.setConfirmText(confirmText)
            dlg.setConfirmClickListener {
                // When closeWhenConfirm is true, dismissal starts before the caller's listener
                // runs.
                if(closeWhenConfirm) it.dismissWithAnimation()
                confirmClickListener?.onClick(it)
            }
        }

        // The cancel button is shown only when cancelText is non-null, and the listener is handed
        // to the dialog as is, even when it is null.
        cancelText?.let {
            dlg.showCancelButton(true)
            dlg.setCancelText(cancelText)
            dlg.setCancelClickListener(cancelClickListener)
        }

        dlg.show()
    }
}
