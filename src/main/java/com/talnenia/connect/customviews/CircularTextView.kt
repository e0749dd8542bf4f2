package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * Draws a stroked circle behind its background and text.
 */
class CircularTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var strokeWidth = 0f
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val solidPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setStrokeWidth(dp: Int) {
        strokeWidth = dp * resources.displayMetrics.density
    }

    fun setStrokeColor(color: String) {
        strokePaint.color = Color.parseColor(color)
    }

    fun setSolidColor(color: String) {
        solidPaint.color = Color.parseColor(color)
    }

    override fun draw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, strokePaint)
        canvas.drawCircle(width / 2f, height / 2f, radius - strokeWidth, solidPaint)
        super.draw(canvas)
    }
}
