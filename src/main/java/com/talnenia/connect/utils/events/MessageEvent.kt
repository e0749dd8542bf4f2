/*
 * Holds one Int position and nothing else; no behaviour.
 */
package com.talnenia.connect.utils.events

class MessageEvent(val position: Int)
