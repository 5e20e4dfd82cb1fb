/*
 * Reads a person's oid, name and title from a cursor row, and queries the people table with the
 * caller's selection, building each result through the given class's Cursor constructor.
 */
package com.pelnenix.bearing.client.model

import android.database.Cursor
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.db.string
import com.pelnenix.bearing.client.util.db.toList

class Person(cursor: Cursor) {
    val oid = cursor.string("oid").orEmpty()
    val name = cursor.string("name")
    val title = cursor.string("title")

    companion object {
        // A null selection returns every person.
        fun findByCriteria(type: Class<Person>, selection: String?, selectionArgs: Array<String>?): List<Person> =
            ApplicationDelegate.database.query("people", null, selection, selectionArgs, null, null, null)
                .toList { type.getConstructor(Cursor::class.java).newInstance(it) }
    }
}
