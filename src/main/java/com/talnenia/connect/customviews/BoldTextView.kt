/*
 * A TextView that always uses the bold typeface from Utils and shows white text when the darkTheme
 * preference is true. All three constructors repeat the same two steps, so the view behaves alike
 * whether it is built in code or inflated from XML. The preference is read only at construction,
 * so changing it affects only views created afterwards.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.utils.Utils

class BoldTextView : TextView {

    constructor(context: Context) : super(context) {
        // Prefs must already be built, as App does in onCreate; the default false keeps the
        // layout's own colour.
        if (Prefs.getBoolean("darkTheme", false)) {
            this.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        val utils = Utils(context, null)
        typeface = utils.boldFont
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // This runs after the superclass has applied the XML attributes, so white overrides any
        // textColor set in the layout.
        if (Prefs.getBoolean("darkTheme", false)) {
            this.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        val utils = Utils(context, null)
        typeface = utils.boldFont
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (Prefs.getBoolean("darkTheme", false)) {
            this.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        val utils = Utils(context, null)
        typeface = utils.boldFont
    }
}
