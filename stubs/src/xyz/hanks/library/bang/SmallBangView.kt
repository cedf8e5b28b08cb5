// Stand-in for SmallBang's SmallBangView: a FrameLayout whose likeAnimation() plays a short scale pulse.
package xyz.hanks.library.bang

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SmallBangView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun likeAnimation() {
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction {
            animate().scaleX(1f).scaleY(1f)
        }
    }
}
