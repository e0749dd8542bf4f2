/*
 * Describes a subject by id, logo and name, with fields filled from JSON by Gson.
 */
package com.talnenia.connect.data.model.courses

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the id from the JSON key "_id"; because every parameter has a default, absent keys
 * leave empty strings.
 */
data class Subject(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("logo")
    val logo: String = "",
    @SerializedName("name")
    val name: String = ""
)
