// Stands in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils): the PieChart stand-in has
// no view port and passes null where a formatter takes one.
package com.github.mikephil.charting.utils

class ViewPortHandler
