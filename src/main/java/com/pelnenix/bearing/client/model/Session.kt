/*
 * Reads an activity's oid and location from a cursor row; find looks one up in the activities
 * table by oid.
 */
package com.pelnenix.bearing.client.model

import android.database.Cursor
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.db.string
import com.pelnenix.bearing.client.util.db.toList

class Session(cursor: Cursor) {
    val oid = cursor.string("oid").orEmpty()
    val locationOid = cursor.string("location_oid")
    val locationName = cursor.string("location_name")

    companion object {
        // A null oid is searched as '', and no match gives null.
        fun find(oid: String?): Session? =
            ApplicationDelegate.database.rawQuery("SELECT * FROM activities WHERE oid = ?", arrayOf(oid.orEmpty()))
                .toList(::Session)
                .firstOrNull()
    }
}
