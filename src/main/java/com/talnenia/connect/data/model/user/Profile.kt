package com.talnenia.connect.data.model.user

data class Profile(
    val name: String = "",
    val extras: Extras = Extras(),
    val performance: List<Performance> = listOf()
)
