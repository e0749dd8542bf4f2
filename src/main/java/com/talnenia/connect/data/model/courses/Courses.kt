/*
 * Holds one course's id, name, description, image link and percentage; java.io.Serializable lets
 * instances go through object streams.
 */
package com.talnenia.connect.data.model.courses

import java.io.Serializable

data class Courses (
    var id: String = "",
    var courseName: String = "",
    var desc: String = "",
    var imageUrl: String = "",
    var percentage: Int = 0
): Serializable
