/*
 * Collects a nickname, password and comment in an alert dialog and prefills the first two from
 * saved settings. OK checks that all three fields are non-empty, then passes them to the listener
 * set through setCommentDialogListener and closes. Settings and toasts use the context stored in
 * the attach callbacks, so the dialog must be attached before it is created.
 */
package com.landenor.pepegallery

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.landenor.pepegallery.util.MySettings

class CommentDialog : DialogFragment() {
    private var mListener: CommentDialogListener? = null
    private var mContext: Context? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreate(savedInstanceState)
        // 다이얼로그 뷰 만들기
        val layoutInflater = requireActivity().layoutInflater
        val dlgView = layoutInflater.inflate(R.layout.dialog_comment, null)

        // 이전 이름과 비밀번호 가져온다.
        dlgView.findViewById<EditText>(R.id.edit_username).setText(MySettings.getLastUsedNickname(mContext))
        // The prefill reads through mContext, which is set only in the onAttach overloads below.
        dlgView.findViewById<EditText>(R.id.edit_password).setText(MySettings.getLastUsedPassword(mContext))

        // 취소버튼이 눌리웠을때의 동작을 설정한다.
        dlgView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // Cancel closes without calling the listener; the allowing-state-loss variant does not
            // throw when the host state is already saved.
            dismissAllowingStateLoss()
        }
        // 확인버튼이 눌리웠을때의 동작을 설정한다
        dlgView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            val nickname: String = dlgView.findViewById<EditText>(R.id.edit_username).text.toString()
            val password: String = dlgView.findViewById<EditText>(R.id.edit_password).text.toString()
            val comment: String = dlgView.findViewById<EditText>(R.id.edit_comment).text.toString()
            // Fields are checked in order, and the first empty one stops the click with a toast
            // and leaves the dialog open. For example, an empty password and an empty comment show
            // only the password prompt. Text made only of spaces counts as non-empty.
            if (nickname.isEmpty()) {
                Toast.makeText(mContext, R.string.input_nickname, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (comment.isEmpty()) {
                Toast.makeText(mContext, R.string.input_comment, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The listener is called before dismissal; if none was set, the input is dropped but
            // the dialog still closes.
            mListener?.onPositiveClick(nickname, password, comment)

            dismissAllowingStateLoss()
        }

        // 코멘트 다이얼로그를 작성한다.
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(dlgView)
        builder.setTitle(R.string.register_comment)

        // Create the AlertDialog object and return it
        return builder.create()
    }

    fun setCommentDialogListener(listener: CommentDialogListener) {
        mListener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    // Deprecated in API 23
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The Context overload already stores the context; this one stores it only below API 23.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = activity
        }
    }

    /**
     * 코멘드 다이얼로그 리스너
     */
    interface CommentDialogListener {
        fun onPositiveClick(nickname: String, password: String, comment: String)
    }
}
