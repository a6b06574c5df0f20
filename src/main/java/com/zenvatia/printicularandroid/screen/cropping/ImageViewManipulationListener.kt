/*
 * One Matrix is the source of the image view's imageMatrix. place builds that matrix from the
 * rotation and the target window. load either copies a given matrix or places the photo afresh.
 * snapRotate adds 90 degrees and places again. Each touch event edits the matrix further and
 * writes it back to the view. place reads the view's size and drawable, so it needs the view laid
 * out and its drawable set. When fullPhoto is false, it also needs sectionWidth and sectionHeight
 * set first.
 */
package com.zenvatia.printicularandroid.screen.cropping

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import kotlin.math.hypot
import kotlin.math.max

/**
 * Pans (one finger) and zooms (two fingers) an ImageView's matrix, and turns it in 90° steps. The
 * photo is placed to fill the window: the whole view when [fullPhoto], else the view less
 * [sectionWidth] and [sectionHeight] on each side.
 */
class ImageViewManipulationListener(private val fullPhoto: Boolean) : View.OnTouchListener {
    var sectionWidth = 0
    var sectionHeight = 0

    private var degrees = 0f
    private val matrix = Matrix()
    private val lastPoint = PointF()
    private var lastSpacing = 0f

    fun setRotation(degrees: Float) {
        // Float % keeps the sign, so the value stays between -360 and 360 exclusive; a snap from
        // 270 gives 360 % 360 = 0.
        this.degrees = degrees % 360
    }

    fun setRotation(degrees: Double) = setRotation(degrees.toFloat())

    /**
     * Shows the matrix; a missing or identity one places the photo afresh at the current rotation.
     */
    fun load(view: ImageView, matrix: Matrix?) {
        // A non-identity matrix has its values copied in, so later gestures do not change the
        // caller's matrix.
        if (matrix == null || matrix.isIdentity) place(view) else this.matrix.set(matrix)
        view.imageMatrix = this.matrix
    }

    fun snapRotate(view: ImageView) {
        setRotation(degrees + 90)
        place(view)
        view.imageMatrix = matrix
    }

    private fun place(view: ImageView) {
        matrix.reset()
        // Without a drawable the matrix stays at identity after the reset above.
        val drawable = view.drawable ?: return
        val window = if (fullPhoto) RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())
        else RectF(sectionWidth.toFloat(), sectionHeight.toFloat(), (view.width - sectionWidth).toFloat(), (view.height - sectionHeight).toFloat())
        val bounds = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        matrix.setRotate(degrees, bounds.centerX(), bounds.centerY())
        // mapRect replaces bounds with the box around the rotated photo; at 90°, a 400x300 photo
        // becomes 300 wide and 400 tall.
        matrix.mapRect(bounds)
        // max makes the photo cover the window rather than fit inside it. With a 600x600 window
        // and the 300x400 rotated box, the scale is max(2, 1.5) = 2, giving 600x800 with 200
        // spilling past the window vertically.
        val scale = max(window.width() / bounds.width(), window.height() / bounds.height())
        matrix.postScale(scale, scale)
        // Scaling about the origin also scales the box centre, so the shift is the window centre
        // less the scaled box centre, which centres the photo in the window.
        matrix.postTranslate(window.centerX() - bounds.centerX() * scale, window.centerY() - bounds.centerY() * scale)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastPoint.set(event.x, event.y)
            // The starting spacing for a pinch is taken when the second finger lands.
            MotionEvent.ACTION_POINTER_DOWN -> lastSpacing = spacing(event)
            // When a finger lifts, the pan reference moves to a finger that stays (index 1 if the
            // first lifted, else index 0), so the next one-finger move does not jump.
            MotionEvent.ACTION_POINTER_UP -> (if (event.actionIndex == 0) 1 else 0).let { lastPoint.set(event.getX(it), event.getY(it)) }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount > 1) {
                val spacing = spacing(event)
                // Scaling is relative to the previous move: spacing going from 200 to 220 scales
                // by 1.1 about the midpoint of the first two fingers.
                val scale = spacing / lastSpacing
                matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2)
                lastSpacing = spacing
            } else {
                matrix.postTranslate(event.x - lastPoint.x, event.y - lastPoint.y)
                lastPoint.set(event.x, event.y)
            }
            // Forwards the tap as a click, so click handling and accessibility still see it.
            MotionEvent.ACTION_UP -> v.performClick()
        }
        (v as ImageView).imageMatrix = matrix
        return true
    }

    private fun spacing(event: MotionEvent) = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
}
