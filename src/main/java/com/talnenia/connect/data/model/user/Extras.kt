package com.talnenia.connect.data.model.user

data class Extras(
    var avatar: String = "",
    var parentPhone: String = "",
    var city: String = "",
    var state: String = ""
)
