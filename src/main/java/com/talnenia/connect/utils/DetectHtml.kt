/*
 * Reports whether text contains anything shaped like an HTML tag.
 */
package com.talnenia.connect.utils

class DetectHtml {

    /**
     * Matches "<b>", "</p>", "<br/>" and "<a href=x>", but not "a < b" or "1<2>".
     */
    private val tag = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>")

    fun isHtml(text: String): Boolean = tag.containsMatchIn(text)
}
