package com.talnenia.connect.data.model.user

data class Batche(
    val _id: String = "",
    val name: String = ""
)
