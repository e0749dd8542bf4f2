package com.talnenia.connect.data.model.fee

data class FeeModel(
    val total: Int = 0,
    val paid: Int = 0
)
