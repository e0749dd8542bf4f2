package com.talnenia.connect.data.model.practice

/**
 * Reference material of a subtopic: its videos and its text contents.
 */
data class ContentVideos(
    val videos: List<Video> = listOf(),
    val contents: List<Content> = listOf()
)

data class Video(
    val title: String = "",
    val url: String = ""
)

data class Content(
    val title: String = "",
    val body: String = ""
)
