package com.talnenia.connect.data.model.user

data class Organisation(
    val id: String = "",
    val name: String = "",
    val logo: String = ""
)
