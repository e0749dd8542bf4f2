package com.talnenia.connect.data.model.analysis

/**
 * Answer of an OTP login: the same session as UserResponse.
 */
data class OtpSuccess(
    val token: String = "",
    val user: User = User()
)
