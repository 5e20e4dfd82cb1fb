/*
 * Looks up a named setting for the selected event in the settings table, returning the first
 * matching row's value or null when none matches.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.util.db.toList

object SettingsHelper {
    fun settingValueForName(name: String): String? =
        ApplicationDelegate.database.rawQuery(
            "SELECT value FROM settings WHERE event_oid = ? AND name = ?",
            arrayOf(ApplicationSettings.selectedEventOid.orEmpty(), name)
        ).toList { it.getString(0) }.firstOrNull()
}
