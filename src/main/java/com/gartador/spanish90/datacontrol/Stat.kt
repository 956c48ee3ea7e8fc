/*
 * Room entity for the stat table; the row with nn 1 holds the running point total.
 */
package com.gartador.spanish90.datacontrol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stat")
data class Stat(
    @PrimaryKey @ColumnInfo(name = "nn") var nn: Int,
    @ColumnInfo(name = "total") var total: Int
)
