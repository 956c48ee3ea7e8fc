package com.gartador.spanish90.datacontrol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A word of the game. learntime holds the milliseconds of the last right answer as text, and
 * sentences the nn of its example sentence.
 */
@Entity(tableName = "word")
data class Word(
    @PrimaryKey @ColumnInfo(name = "nn") var nn: Int,
    @ColumnInfo(name = "word") var word: String?,
    @ColumnInfo(name = "tr") var tr: String?,
    @ColumnInfo(name = "point") var point: Int,
    @ColumnInfo(name = "learntime") var learntime: String?,
    @ColumnInfo(name = "sentences") var sentences: Int?,
    @ColumnInfo(name = "open") var open: Int,
    @ColumnInfo(name = "learning") var learning: Int,
    @ColumnInfo(name = "excluded") var excluded: Int,
    @ColumnInfo(name = "category") var category: Int,
    @ColumnInfo(name = "learned") var learned: Int
)
