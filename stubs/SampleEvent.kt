/*
 * Stand-in for the event content the app downloads: loads JSON into the app's settings ("app") and
 * database (every other key: a table's rows, after "events"). "now+N" / "now-N" is now plus N minutes.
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

/**
 * load commits each "app" value (booleans as booleans, the rest as strings) plus api_base_url
 * before any row goes in; each array-valued key names a table, its rows inserted as strings, with
 * "now" values turned into times in the selected event's time zone.
 */
object SampleEvent {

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
            val rows = json.optJSONArray(table) ?: continue
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                insert(table, row.keys().asSequence().associateWith { row.getString(it) })
            }
        }
    }

    fun insert(table: String, row: Map<String, String>) {
        val values = ContentValues()
        row.forEach { (column, text) -> values.put(column, if (text.startsWith("now")) time(text.drop(3).toLong()) else text) }
        ApplicationDelegate.database.insertOrThrow(table, null, values)
    }

    private fun time(minutes: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        format.timeZone = Event.getSelectedEventTimeZone()
        return format.format(Date(System.currentTimeMillis() + minutes * 60_000))
    }
}
