/*
 * A marker with no fields; only its type carries meaning.
 */
package com.talnenia.connect.utils.events

class NextQueEvent
