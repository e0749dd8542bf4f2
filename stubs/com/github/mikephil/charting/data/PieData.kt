// Stands in for MPAndroidChart's pie data (com.github.mikephil.charting.data): Entry, PieDataSet and PieData as
// the PieChart stand-in draws them.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.Typeface
import com.github.mikephil.charting.formatter.ValueFormatter

class Entry(val value: Float, val xIndex: Int)

class PieDataSet(val entries: List<Entry>, val label: String) {
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))

    /** In dp. */
    var valueTextSize = 17f

    internal var typeface: Typeface? = null

    fun setValueTypeface(tf: Typeface?) {
        typeface = tf
    }
}

/** xVals holds one label per entry, in the entries' order. */
class PieData(val xVals: List<String>, val dataSet: PieDataSet) {
    internal var formatter: ValueFormatter? = null
    internal var textColor = Color.BLACK

    fun setValueFormatter(f: ValueFormatter) {
        formatter = f
    }

    fun setValueTextColor(color: Int) {
        textColor = color
    }
}
