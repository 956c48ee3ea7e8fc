/*
 * Room database over the four entity tables at schema version 1, exposing one query interface.
 */
package com.gartador.spanish90.datacontrol

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Word::class, Sentence::class, Stat::class, Category::class], version = 1)
abstract class RoomDb : RoomDatabase() {
    abstract fun daoAccess(): DaoInterface
}
