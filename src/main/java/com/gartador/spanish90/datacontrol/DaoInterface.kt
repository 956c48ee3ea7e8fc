/*
 * Room queries over the word, sentence, stat and category tables, which the controller runs
 * synchronously. Words carry open and learning flag columns that these queries filter on and set.
 * The random pick needs open = 0 and a category whose bits overlap the given mask, so a mask of 0
 * never matches. The running point total lives in the stat row with nn 1.
 */
package com.gartador.spanish90.datacontrol

import androidx.room.Dao
import androidx.room.Query

@Dao
interface DaoInterface {
    @Query("select * from word where learning = 0")
    fun getWords(): List<Word>

    @Query("select * from word where open = 0")
    fun getOpenWords(): List<Word>

    @Query("select * from sentence where nn = :nn")
    fun getSentence(nn: Int): Sentence?

    @Query("select * from word where open = 0 and category & :limitParameter > 0 order by random() Limit 1")
    fun getRandomWord(limitParameter: Int): Word?

    @Query("update word set learning = 1 where nn = :nn")
    fun changeLearning(nn: Int)

    @Query("select * from sentence where nn in (:nnList)")
    fun getSentences(nnList: List<Int>): List<Sentence>

    @Query("update word set open = 1 where nn in (:numList)")
    fun resetProgress(numList: List<Int>)

    @Query("select total from stat where nn = 1")
    fun getTotalPoint(): Int

    @Query("update stat set total = :pp where nn = 1")
    fun changeTotalPoint(pp: Int)

    @Query("update word set excluded = :excluded where nn = :nn")
    fun changeExcluded(nn: Int, excluded: Int): Int

    /**
     * Sets learning (1 by default) and zeroes point and learned, so the word's progress restarts.
     */
    @Query("update word set learning = :learning, point = 0, learned = 0 where nn = :nn")
    fun setLearningTrue(nn: Int, learning: Int = 1): Int

    @Query("select count(*) from word where open = 0")
    fun getClosedWordsCount(): Int

    @Query("select count(*) from word")
    fun getWordCount(): Int

    /**
     * Appends a history row: wordnumber takes the word's learning value, and nn is the count of
     * non-null category values, e.g. 4 such rows give nn 4.
     */
    @Query("insert into category (point, wordnumber, learndate, points, nn) values (:point, (select learning from word where nn = :nn), :learntime, :points, (select count(category) from category))")
    fun addPoint(nn: Int, point: Int, learntime: String, points: Int)

    @Query("update word set point = :point, learntime = :learntime where nn = :nn")
    fun setPoint(nn: Int, point: Int, learntime: String)
}
