package com.landenor.pepegallery

import android.content.Context
import android.view.View

import com.landenor.pepegallery.util.MySettings
import com.landenor.pepegallery.util.MyUUID

/**
 * Opens the comment dialog. On OK the nickname and password are kept for next time and the
 * comment is submitted for the shown image.
 */
class WriteCommentClickListener(
        private val fragment: PepeGalleryDetailFragment,
        private val context: Context
) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialog = CommentDialog()
        dialog.setCommentDialogListener(object : CommentDialog.CommentDialogListener {
            override fun onPositiveClick(nickname: String, password: String, comment: String) {
                MySettings.setLastUsedNickname(context, nickname)
                MySettings.setLastUsedPassword(context, password)
                fragment.submitComment(PepeGalleryComment().also {
                    it.imageId = fragment.pgi.imageId
                    it.nickname = nickname
                    it.password = password
                    it.comment = comment
                    it.writerUUID = MyUUID(context).uuid
                })
            }
        })
        dialog.show(fragment.childFragmentManager, "comment_dialog")
    }
}
