package com.landenor.pepegallery

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.landenor.pepegallery.util.MyDateTimeUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the received comments in the fragment's list. Answers that come after the fragment was
 * detached are dropped.
 */
class CommentListCallback(private val fragment: PepeGalleryDetailFragment) : Callback<List<PepeGalleryComment>> {

    override fun onResponse(call: Call<List<PepeGalleryComment>>, response: Response<List<PepeGalleryComment>>) {
        val context = fragment.context ?: return
        val list = response.body()
        if (response.isSuccessful && list != null) {
            fragment.viewCommentList.adapter = CommentListAdapter(fragment, list)
        } else {
            Toast.makeText(context, R.string.fail_to_load_comments, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(call: Call<List<PepeGalleryComment>>, t: Throwable) {
        val context = fragment.context ?: return
        Toast.makeText(context, R.string.fail_to_load_comments, Toast.LENGTH_SHORT).show()
    }
}

class CommentListAdapter(
        private val fragment: PepeGalleryDetailFragment,
        private val list: List<PepeGalleryComment>
) : RecyclerView.Adapter<CommentListAdapter.CommentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CommentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_comment, parent, false))

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val c = list[position]
        holder.txtNickname.text = c.nickname
        holder.txtTime.text = c.lsChgDtm?.let { MyDateTimeUtil.getTimeSpanTextFromNow(it) }
        holder.txtText.text = c.comment
        holder.btnDelete.setOnClickListener { askPassword(it.context, c) }
    }

    override fun getItemCount() = list.size

    /**
     * The server checks the typed password against the comment's own.
     */
    private fun askPassword(context: Context, c: PepeGalleryComment) {
        val edit = EditText(context)
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        AlertDialog.Builder(context)
                .setTitle(R.string.input_password)
                .setView(edit)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    fragment.deleteComment(PepeGalleryComment().also {
                        it.commentId = c.commentId
                        it.imageId = c.imageId
                        it.password = edit.text.toString()
                    })
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtNickname: TextView = itemView.findViewById(R.id.txt_comment_nickname)
        val txtTime: TextView = itemView.findViewById(R.id.txt_comment_time)
        val txtText: TextView = itemView.findViewById(R.id.txt_comment_text)
        val btnDelete: View = itemView.findViewById(R.id.btn_comment_delete)
    }
}
