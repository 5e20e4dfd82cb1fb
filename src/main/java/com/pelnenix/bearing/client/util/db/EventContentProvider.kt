/*
 * Serves two event lists from the shared database. The URI's last segment picks the table, and
 * every query, update and delete is limited to the event oid in the second path segment. The
 * caller's selection and arguments are added after that event condition. Inserts are refused, and
 * an unknown list name throws.
 */
package com.pelnenix.bearing.client.util.db

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event

/** Serves an event's lists: content://com.pelnenix.bearing.events/events/<event oid>/<list name>. */
open class EventContentProvider : ContentProvider() {

    /**
     * There is nothing to prepare here; the database opens lazily on first use.
     */
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        ApplicationDelegate.database.query(table(uri), projection, where(selection), args(uri, selectionArgs),
            null, null, sortOrder)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
        ApplicationDelegate.database.update(table(uri), values, where(selection), args(uri, selectionArgs))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) =
        ApplicationDelegate.database.delete(table(uri), where(selection), args(uri, selectionArgs))

    override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException("insert $uri")

    override fun getType(uri: Uri): String? = null

    /**
     * Only activity-tracks and my-schedule are known.
     */
    private fun table(uri: Uri) = LISTS[uri.lastPathSegment] ?: throw IllegalArgumentException("Unknown list $uri")

    /**
     * The caller's selection is wrapped in parentheses so an OR inside it stays under the event
     * condition: "a OR b" becomes event_oid = ? AND (a OR b).
     */
    private fun where(selection: String?) = "event_oid = ?" + (selection?.let { " AND ($it)" } ?: "")

    private fun args(uri: Uri, selectionArgs: Array<String>?) =
        arrayOf(uri.pathSegments[1]) + (selectionArgs ?: emptyArray())

    companion object {
        private val LISTS = mapOf("activity-tracks" to "activities", "my-schedule" to "schedule_items")

        fun buildListUri(event: Event?, listName: String): Uri.Builder = Uri.Builder()
            .scheme("content")
            .authority("com.pelnenix.bearing.events")
            .appendPath("events")
            .appendPath(event?.oid.orEmpty())
            .appendPath(listName)
    }
}
