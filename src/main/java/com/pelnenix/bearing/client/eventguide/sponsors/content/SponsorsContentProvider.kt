package com.pelnenix.bearing.client.eventguide.sponsors.content

import android.database.Cursor
import android.net.Uri
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.db.EventContentProvider

/** Serves the sponsors table for queries; it is no event list, so changes are refused. */
class SponsorsContentProvider : EventContentProvider() {

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        ApplicationDelegate.database.query("sponsors", projection, selection, selectionArgs, null, null, sortOrder)

    companion object {
        fun getUri(): Uri = Uri.parse("content://com.pelnenix.bearing.sponsors/sponsors")
    }
}
