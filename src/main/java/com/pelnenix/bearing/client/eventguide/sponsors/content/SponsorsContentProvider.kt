package com.pelnenix.bearing.client.eventguide.sponsors.content

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.pelnenix.bearing.client.ApplicationDelegate

/** Serves the sponsors, read only. */
class SponsorsContentProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        ApplicationDelegate.database.query("sponsors", projection, selection, selectionArgs, null, null, sortOrder)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException("insert $uri")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("update $uri")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("delete $uri")

    companion object {
        fun getUri(): Uri = Uri.parse("content://com.pelnenix.bearing.sponsors/sponsors")
    }
}
