package com.gartador.spanish90.datacontrol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per right answer, written by DaoInterface.addPoint. category defaults to 0 so that
 * count(category) counts every row.
 */
@Entity(tableName = "category")
data class Category(
    @PrimaryKey @ColumnInfo(name = "nn") var nn: Int,
    @ColumnInfo(name = "point") var point: Int,
    @ColumnInfo(name = "wordnumber") var wordnumber: Int?,
    @ColumnInfo(name = "learndate") var learndate: String?,
    @ColumnInfo(name = "points") var points: Int,
    @ColumnInfo(name = "category", defaultValue = "0") var category: Int
)
