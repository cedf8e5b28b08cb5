/*
 * Sets the image view's dimension ratio in the root constraint layout to the bitmap's width:height
 * (an 800×600 bitmap gives "800:600") by cloning, editing and reapplying the constraints; it must
 * run on the UI thread.
 */
package com.landenor.pepegallery

import android.graphics.Bitmap
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

internal class DimensionRatioRunnable(
        private val view: View,
        private val bmp: Bitmap
) : Runnable {

    override fun run() {
        val cs = ConstraintSet()
        cs.clone(view.findViewById<ConstraintLayout>(R.id.layout_root))
        cs.setDimensionRatio(R.id.img_pepe_image, "${bmp.width}:${bmp.height}")
        cs.applyTo(view.findViewById<ConstraintLayout>(R.id.layout_root))
    }

}
