// Stands in for the LikeButton library's toggle (com.like): a circle, filled when liked and outlined when not;
// a tap flips it and tells the listener, setting isLiked from code only redraws.
package com.like

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class LikeButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var onLikeListener: OnLikeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        strokeWidth = 2 * resources.displayMetrics.density
    }

    var isLiked = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        setOnClickListener {
            isLiked = !isLiked
            if (isLiked) onLikeListener?.liked(this) else onLikeListener?.unLiked(this)
        }
    }

    fun setOnLikeListener(likeListener: OnLikeListener) {
        onLikeListener = likeListener
    }

    override fun onDraw(canvas: Canvas) {
        paint.style = if (isLiked) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawCircle(width / 2f, height / 2f, min(width, height) / 2f - paint.strokeWidth, paint)
    }
}
