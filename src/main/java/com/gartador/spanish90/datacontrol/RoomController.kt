/*
 * Wraps a Room database named data.db, filled from the bundled asset when first created and
 * allowed to query on the main thread, so every call blocks its caller. Most methods catch
 * IllegalStateException and fall back to an empty list, zero, null or a fixed count. The openWords
 * counter is set by readOpenWords and advanced by addNewWord, which uses it to choose the category
 * mask. Until readOpenWords runs, the counter is 0.
 */
package com.gartador.spanish90.datacontrol

import android.content.Context
import android.util.Log
import androidx.room.Room

private const val TAG = "RoomControllerTAG"
class RoomController (context: Context) {
    private var db: RoomDb? = null
    private var openWords: Int = 0

    init {
        db = Room.databaseBuilder(
            context,
            RoomDb::class.java, "data.db"
        )
            .createFromAsset("databases/data.db")
            .allowMainThreadQueries()
            .build()
    }

    fun readOpenWords(): List<Word> {
        var words: List<Word> = mutableListOf()
        try {
        words =  db!!.daoAccess().getOpenWords()
        Log.d(TAG, "readOpenWords: ${words.size}")
        openWords = words.size
        } catch (e: IllegalStateException) {
            Log.d("TAG", "readLearningWords: $e")
        }
        return words
    }
    fun getClosedWordsCount(): Int {
        return try {
            val count = db!!.daoAccess().getClosedWordsCount()
            Log.d(TAG, "readOpenWords: $count")
            count
        } catch (e: IllegalStateException) {
            Log.d("TAG", "readLearningWords: $e")
            5000
        }

    }
    fun totalMaxPoint(): Int {

        return try {
            // The word count times 100, e.g. 3000 words give 300000.
            db!!.daoAccess().getWordCount()*100
        } catch (e: IllegalStateException) {
            Log.d("TAG", "readLearningWords: $e")
            0
        }

    }

    /**
     * Records the word's current point in the category history together with the stat total, then
     * stores the point and timestamp on the word; a null word writes nn 0 and point 0.
     */
    fun addPoint(word: Word?){
        // Epoch milliseconds as a string, shared by both writes so the history row and the word
        // carry the same time.
        val learndate = System.currentTimeMillis().toString()
        try {
            db!!.daoAccess().addPoint(nn = word?.nn ?: 0, point = word?.point ?: 0, learntime = learndate, points = getTotalPoint())
            db!!.daoAccess().setPoint(nn = word?.nn ?: 0, point = word?.point ?: 0, learntime = learndate)
        } catch (e: IllegalStateException) {
            Log.d("TAG", "addRepeated: $e")
        }
    }
    /**
     * Picks a random unopened word for the current level mask, marks it as learning and bumps the
     * counter; it returns null when the query throws or finds nothing.
     */
    fun addNewWord(): Word? {
        val level = findLevel(openWords)
        var word: Word? = null
    try {
            word = db!!.daoAccess().getRandomWord(level)
            db!!.daoAccess().changeLearning(word?.nn ?: 0)//update learning to true
        openWords++
        }catch (e: IllegalStateException){
            Log.d("TAG", "addRepeated: $e")
            word = null
        }

        return word

    }



    fun getAllOpen(): List<Word>{
        return try {
            db!!.daoAccess().getOpenWords()
        } catch (e: IllegalStateException) {
            emptyList()
        }
    }

    /**
     * Maps each word's text to its sentence. A null text becomes an empty-string key, a repeated
     * text keeps the last sentence, and a failed lookup stores null.
     */
    fun getSentences(list: List<Word>): MutableMap<String, Sentence?> {
        val map = mutableMapOf<String, Sentence?>()
        list.forEach {
            var sentence: Sentence? = null
            try {
                sentence = db!!.daoAccess().getSentence(it.sentences ?: 0)
            } catch (e: IllegalStateException) {
            }
            map[it.word ?: ""] = sentence
        }
        return map
    }



    fun getTotalPoint(): Int{
        var point = 0
        try {
            point = db!!.daoAccess().getTotalPoint()
        }catch (e: IllegalStateException){}
        return point
    }
    fun changeTotalPoint(pp: Int){
        Log.d(TAG, "changeTotalPoint: $pp")
        try {
            db!!.daoAccess().changeTotalPoint(pp)
            Log.d(TAG, "changeTotalPoint: $pp")
        }catch (e: IllegalStateException){
            Log.d(TAG, "changeTotalPoint: $e")
        }
    }
    fun close(){
       db!!.close()
    }
    /**
     * Rounds the count up to a multiple of 500 within 0..5000, e.g. 0 and 500 give 500 and 730
     * gives 1000; any count outside that range gives 0, which no category matches.
     */
    private fun findLevel(number: Int): Int{
        return when {
            number in 0..500 -> {500}
            number in 501..1000 -> {1000}
            number in 1001..1500 -> {1_500}
            number in 1501..2000 -> {2_000}
            number in 2001..2500 -> {2_500}
            number in 2501..3000 -> {3_000}
            number in 3001..3500 -> {3_500}
            number in 3501..4000 -> {4_000}
            number in 4001..4500 -> {4_500}
            number in 4501..5000 -> {5_000}
            else -> {0}
        }
    }

}
