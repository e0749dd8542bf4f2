/*
 * Describes a doubt as Gson reads it from JSON: who asked it, where it belongs, its text, an
 * optional image and how many solutions it has.
 */
package com.talnenia.connect.data.model.doubts

import com.google.gson.annotations.SerializedName

/**
 * image is the only nullable field, so code reading it must handle null as well as the
 * empty-string default, and totalSolutions starts at 0.
 */
data class Doubt(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("askedBy")
    val askedBy: AskedBy = AskedBy(),
    @SerializedName("chapter")
    val chapter: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("image")
    val image: String? = "",
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("totalSolutions")
    val totalSolutions: Int = 0
)
