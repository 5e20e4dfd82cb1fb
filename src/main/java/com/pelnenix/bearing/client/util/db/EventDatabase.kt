/*
 * Creates the local events database at version 1 from a fixed schema. Also adds two cursor helpers
 * used throughout: one reads a column by name, the other drains a cursor into a list.
 */
package com.pelnenix.bearing.client.util.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class EventDatabase(context: Context) : SQLiteOpenHelper(context, "events.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // execSQL runs one statement per call, so the schema is split on semicolons and the blank
        // trailing piece is dropped; any semicolon inside a statement would split it wrongly.
        SCHEMA.split(";").filter { it.isNotBlank() }.forEach(db::execSQL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // version 1 is the only version
    }

    companion object {
        private const val SCHEMA = """
            CREATE TABLE events (oid TEXT PRIMARY KEY, time_zone TEXT, features TEXT);
            CREATE TABLE settings (event_oid TEXT, name TEXT, value TEXT);
            CREATE TABLE activities (oid TEXT PRIMARY KEY, event_oid TEXT, name TEXT, start_datetime TEXT,
                end_datetime TEXT, featured INTEGER DEFAULT 0, location_oid TEXT, location_name TEXT);
            CREATE TABLE schedule_items (oid TEXT PRIMARY KEY, event_oid TEXT, user_ident TEXT, activity_oid TEXT,
                name TEXT, start_datetime TEXT, end_datetime TEXT, state TEXT, appointment_type TEXT);
            CREATE TABLE people (oid TEXT PRIMARY KEY, name TEXT, title TEXT, featured INTEGER DEFAULT 0);
            CREATE TABLE sponsors (oid TEXT PRIMARY KEY, organization_name TEXT, asset_url TEXT, featured INTEGER DEFAULT 0);
            CREATE TABLE tags (oid TEXT PRIMARY KEY, name TEXT);
            CREATE TABLE entity_tags (entity_table TEXT, entity_oid TEXT, tag_oid TEXT);
            CREATE TABLE surveys (oid TEXT PRIMARY KEY, name TEXT, survey_type TEXT, activity_oid TEXT, tag_name TEXT);
            CREATE TABLE group_restrictions (entity_table TEXT, entity_oid TEXT, group_oid TEXT);
            CREATE TABLE group_members (group_oid TEXT, user_ident TEXT)
        """
    }
}

/**
 * A column missing from the cursor gives null instead of an exception.
 */
fun Cursor.string(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }

/**
 * Reads from the current position to the end and always closes the cursor, even when map throws. A
 * fresh cursor starts before the first row, so every row is read.
 */
fun <T> Cursor.toList(map: (Cursor) -> T): List<T> = use {
    val result = ArrayList<T>()
    while (moveToNext()) result.add(map(this))
    result
}
