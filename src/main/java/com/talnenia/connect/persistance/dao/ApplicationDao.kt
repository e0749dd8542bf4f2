package com.talnenia.connect.persistance.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.talnenia.connect.data.model.quiz.QuizUserResponse

/**
 * The quiz's local answers, one row per question id.
 */
class ApplicationDao(context: Context) : SQLiteOpenHelper(context, "connect.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE (ques_id TEXT PRIMARY KEY, passage_id TEXT, ques_status INTEGER, optionId TEXT, optionValue TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insertUserResponse(response: QuizUserResponse) {
        val values = ContentValues()
        values.put("ques_id", response.ques_id)
        values.put("passage_id", response.passage_id)
        values.put("ques_status", response.ques_status)
        values.put("optionId", response.optionId)
        values.put("optionValue", response.optionValue)
        writableDatabase.insert(TABLE, null, values)
    }

    fun updateUserResponse(response: QuizUserResponse) {
        val values = ContentValues()
        values.put("ques_status", response.ques_status)
        values.put("optionId", response.optionId)
        values.put("optionValue", response.optionValue)
        writableDatabase.update(TABLE, values, "ques_id = ?", arrayOf(response.ques_id))
    }

    fun getQuestionStatusById(id: String): QuizUserResponse? {
        readableDatabase.query(TABLE, null, "ques_id = ?", arrayOf(id), null, null, null).use {
            return if (it.moveToFirst()) QuizUserResponse(
                it.getString(0), it.getString(1), it.getInt(2), it.getString(3), it.getString(4)
            ) else null
        }
    }

    fun queStatus(id: String): Int = getQuestionStatusById(id)?.ques_status ?: 0

    fun deleteAllData() {
        writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        private const val TABLE = "quiz_response"
    }
}
