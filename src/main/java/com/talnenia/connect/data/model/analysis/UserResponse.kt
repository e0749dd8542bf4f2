package com.talnenia.connect.data.model.analysis

import com.talnenia.connect.data.model.user.Organisation

data class UserResponse(
    val token: String = "",
    val user: User = User()
)

data class User(
    val userId: String = "",
    val organisations: List<Organisation> = listOf()
)
