/*
 * An event with its time zone and enabled features, which can pass between screens in a Parcel.
 * The companion loads the selected event from the events table using the oid stored in settings.
 * It resolves the event's time zone, falling back to the device default when no event is selected,
 * none matches, or the event has no zone.
 */
package com.pelnenix.bearing.client.model

import android.os.Parcel
import android.os.Parcelable
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.util.db.string
import com.pelnenix.bearing.client.util.db.toList
import java.util.TimeZone

class Event(val oid: String, val timeZone: String?, private val features: String?) : Parcelable {

    /**
     * Names must match the stored text exactly, case included; "POLL, APPOINTMENTS" enables both
     * once trimmed.
     */
    enum class Feature { POLL, APPOINTMENTS }

    /** Features are stored as a comma-separated list of Feature names. */
    fun featureEnabled(feature: Feature) = features.orEmpty().split(",").any { it.trim() == feature.name }

    override fun describeContents() = 0

    /**
     * Write order must match the read order in createFromParcel: oid, timeZone, features.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(oid)
        dest.writeString(timeZone)
        dest.writeString(features)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Event> {
            // An oid that reads back as null becomes ''.
            override fun createFromParcel(source: Parcel) =
                Event(source.readString().orEmpty(), source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Event>(size)
        }

        fun getSelectedEvent(): Event? = ApplicationSettings.selectedEventOid?.let { oid ->
            ApplicationDelegate.database.rawQuery("SELECT * FROM events WHERE oid = ?", arrayOf(oid))
                .toList { Event(oid, it.string("time_zone"), it.string("features")) }
                .firstOrNull()
        }

        fun getSelectedEventTimeZone(): TimeZone =
            getSelectedEvent()?.timeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
    }
}
