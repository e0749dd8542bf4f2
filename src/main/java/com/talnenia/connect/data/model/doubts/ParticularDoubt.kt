/*
 * Wraps a single SingleDoubt under the JSON key "data" next to a "message" string.
 */
package com.talnenia.connect.data.model.doubts

import com.google.gson.annotations.SerializedName

data class ParticularDoubt(
    @SerializedName("data")
    val data: SingleDoubt = SingleDoubt(),
    @SerializedName("message")
    val message: String = ""
)
