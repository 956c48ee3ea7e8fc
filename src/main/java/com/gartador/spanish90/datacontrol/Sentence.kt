/*
 * Room entity for the sentence table, keyed by nn, which a word's sentences value points to; its
 * text columns are nullable.
 */
package com.gartador.spanish90.datacontrol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sentence")
data class Sentence(
    @PrimaryKey @ColumnInfo(name = "nn") var nn: Int,
    @ColumnInfo(name = "es") var es: String?,
    @ColumnInfo(name = "en") var en: String?,
    @ColumnInfo(name = "words") var words: String?
)
