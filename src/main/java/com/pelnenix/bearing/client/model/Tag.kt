/*
 * Lists the names of tags attached to one entity through entity_tags.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.db.toList

class Tag(val name: String?) {
    companion object {
        /**
         * orderBy goes into the SQL text as given; only the table name and oid are bound as
         * arguments.
         */
        fun getRelatedTagsForEntity(tableName: String, oid: String, orderBy: String): List<Tag> =
            ApplicationDelegate.database.rawQuery(
                "SELECT name FROM tags JOIN entity_tags ON entity_tags.tag_oid = tags.oid " +
                    "WHERE entity_table = ? AND entity_oid = ? ORDER BY $orderBy",
                arrayOf(tableName, oid)
            ).toList { Tag(it.getString(0)) }
    }
}
