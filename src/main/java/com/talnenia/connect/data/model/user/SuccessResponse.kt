package com.talnenia.connect.data.model.user

data class SuccessResponse(
    val message: String = ""
)
