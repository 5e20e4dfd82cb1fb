package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.ApplicationDelegate

object GroupRestriction {

    /** An entity with no group restriction is visible to all; a restricted one only to its groups' members. */
    fun isUserAllowedToViewEntity(tableName: String, oid: String): Boolean =
        ApplicationDelegate.database.rawQuery(
            "SELECT COUNT(*) = 0 OR SUM(group_oid IN (SELECT group_oid FROM group_members WHERE user_ident = ?)) > 0 " +
                "FROM group_restrictions WHERE entity_table = ? AND entity_oid = ?",
            arrayOf(User.getInstance().ident.orEmpty(), tableName, oid)
        ).use { it.moveToFirst() && it.getInt(0) == 1 }
}
