/*
 * Holds the running Application statically so code without a Context can reach it and the one
 * shared writable event database.
 */
package com.pelnenix.bearing.client

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.pelnenix.bearing.client.util.db.EventDatabase

class ApplicationDelegate : Application() {

    /**
     * Opened on the first read of database, so the first caller pays the cost of opening and, on a
     * fresh install, creating it.
     */
    private val db by lazy { EventDatabase(this).writableDatabase }

    init {
        // Set before the content providers are created, which happens before onCreate.
        instance = this
    }

    companion object {
        private lateinit var instance: ApplicationDelegate

        @JvmStatic
        fun getContext(): Context = instance

        val database: SQLiteDatabase
            get() = instance.db
    }
}
