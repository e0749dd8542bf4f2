// Stands in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): draws one slice per entry in its
// colour around a hole, with the formatted value and label on each slice.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.PieData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var data: PieData? = null
        set(value) {
            field = value
            invalidate()
        }

    /** Percent of the radius. */
    var holeRadius = 50f
        set(value) {
            field = value
            invalidate()
        }

    // The stand-in has no touch gestures to turn off.
    @Suppress("UNUSED_PARAMETER")
    fun setTouchEnabled(enabled: Boolean) {
    }

    /**
     * No legend, description or translucent ring around the hole is drawn here, unlike
     * MPAndroidChart, which draws them by default.
     */
    override fun onDraw(canvas: Canvas) {
        // With no data this stub draws nothing, while MPAndroidChart shows its no-data text.
        val data = data ?: return
        val set = data.dataSet
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        val cx = width / 2f
        val cy = height / 2f
        val r = min(cx, cy)
        val sweeps = set.entries.map { 360f * it.value / total }
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        var angle = 270f
        sweeps.forEachIndexed { i, sweep ->
            paint.color = set.colors[i % set.colors.size]
            canvas.drawArc(oval, angle, sweep, true, paint)
            angle += sweep
        }
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, r * holeRadius / 100, paint)
        paint.color = data.textColor
        paint.textSize = set.valueTextSize * resources.displayMetrics.density
        paint.typeface = set.typeface
        paint.textAlign = Paint.Align.CENTER
        val textR = r * (100 + holeRadius) / 200
        angle = 270f
        set.entries.forEachIndexed { i, entry ->
            val mid = Math.toRadians((angle + sweeps[i] / 2).toDouble())
            val x = cx + textR * cos(mid).toFloat()
            val y = cy + textR * sin(mid).toFloat()
            canvas.drawText(data.formatter?.getFormattedValue(entry.value, entry, 0, null) ?: entry.value.toString(), x, y, paint)
            canvas.drawText(data.xVals[i], x, y + paint.textSize, paint)
            angle += sweeps[i]
        }
    }
}
