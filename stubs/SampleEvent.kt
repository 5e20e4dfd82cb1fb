/*
 * Stand-in for the event content the app downloads: loads an event from JSON into the app's
 * database and settings. "app" holds the app's settings (selected_event, user_ident, feature.<flag>);
 * every other key is a table, listed after "events", with its rows. A value "now+N" or "now-N" is now
 * plus N minutes, in the stored datetime format and the selected event's time zone.
 */
package com.pelnenix.bearing.stubs

import android.content.ContentValues
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.model.Event
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

object SampleEvent {

    private val RELATIVE = Regex("now([+-]\\d+)")

    fun load(json: JSONObject, apiBaseUrl: String = "") {
        val app = json.getJSONObject("app")
        val settings = ApplicationSettings.prefs.edit().putString("api_base_url", apiBaseUrl)
        for (key in app.keys()) {
            when (val value = app.get(key)) {
                is Boolean -> settings.putBoolean(key, value)
                else -> settings.putString(key, value.toString())
            }
        }
        settings.commit()
        for (table in json.keys()) {
            if (table == "app") continue
            val rows = json.getJSONArray(table)
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                insert(table, row.keys().asSequence().associateWith { row.getString(it) })
            }
        }
    }

    fun insert(table: String, row: Map<String, String>) {
        val values = ContentValues()
        row.forEach { (column, text) -> values.put(column, value(text)) }
        ApplicationDelegate.database.insertOrThrow(table, null, values)
    }

    private fun value(text: String): String {
        val minutes = RELATIVE.matchEntire(text)?.groupValues?.get(1)?.toLong() ?: return text
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        format.timeZone = Event.getSelectedEventTimeZone()
        return format.format(Date(System.currentTimeMillis() + minutes * 60_000))
    }
}
