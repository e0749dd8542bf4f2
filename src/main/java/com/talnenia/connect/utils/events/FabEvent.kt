/*
 * Holds one show flag and nothing else; no behaviour.
 */
package com.talnenia.connect.utils.events

class FabEvent(val show: Boolean)
