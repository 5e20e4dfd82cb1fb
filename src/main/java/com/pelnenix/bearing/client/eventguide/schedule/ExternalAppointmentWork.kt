/*
 * Network and local-store work for external appointments. fetchResponse asks the event API for a
 * schedule item's form, using the event and oid the screen was started with. acceptItemWork and
 * removeItemWork change that item in the selected event's my-schedule list through the content
 * provider. All three calls block the caller, and Android rejects network calls on the main
 * thread.
 */
package com.pelnenix.bearing.client.eventguide.schedule

import android.content.ContentValues
import android.net.Uri
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.net.httpclient.HttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Asks the event API for the form of the screen's item: a JsonHttpResult on success, else status 0 or the error's. */
fun ExternalAppointmentWebViewActivity.fetchResponse(directive: String?): HttpResult {
    val extras = intent.extras
    // For base B, this gives B/events/<event oid>/schedule_items/<item
    // oid>/form?directive=<directive>, with Uri.Builder encoding each segment and the query value.
    val url = Uri.parse(ApplicationSettings.apiBaseUrl).buildUpon()
        .appendPath("events")
        .appendPath(extras?.getParcelable<Event>("com.pelnenix.activeEvent")?.oid)
        .appendPath("schedule_items")
        .appendPath(extras?.getString("oid"))
        .appendPath("form")
        .appendQueryParameter("directive", directive)
        .toString()
    return try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val status = connection.responseCode
            // For statuses of 400 and above the body comes from errorStream, which may be null,
            // and then the body is null.
            val body = (if (status < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            // Only 2xx answers are parsed as JSON; 3xx and error statuses come back as a plain
            // HttpResult carrying the status.
            if (status in 200..299) JsonHttpResult(status, body) else HttpResult(status, body)
        } finally {
            // disconnect runs even when reading throws, and that IOException then reaches the
            // outer catch.
            connection.disconnect()
        }
    } catch (e: IOException) {
        CCLogger.error("ExternalAppointmentWork", "fetchResponse", "Call to $url failed", e)
        HttpResult(0, null)
    }
}

/**
 * The selected event is resolved on each call, so a change goes to whichever event is selected at
 * that moment.
 */
private fun mySchedule() = EventContentProvider.buildListUri(Event.getSelectedEvent(), "my-schedule").build()

fun acceptItemWork(oid: String) {
    // Only the state column changes; EventContentProvider adds the event_oid condition in front of
    // this oid match.
    val values = ContentValues().apply { put("state", ScheduleItemInvitee.State.ACCEPTED.name) }
    ApplicationDelegate.getContext().contentResolver.update(mySchedule(), values, "oid = ?", arrayOf(oid))
}

fun removeItemWork(oid: String) {
    ApplicationDelegate.getContext().contentResolver.delete(mySchedule(), "oid = ?", arrayOf(oid))
}
