/*
 * Appends the event's oid to a URL as an eventOid query parameter; with no event, the URL is
 * returned unchanged.
 */
package com.pelnenix.bearing.client.navigation

import android.net.Uri
import com.pelnenix.bearing.client.model.Event

object NavigatorUrl {
    fun interceptScheduleRelatedUrl(url: String, event: Event?): String =
        event?.let { Uri.parse(url).buildUpon().appendQueryParameter("eventOid", it.oid).toString() } ?: url
}
