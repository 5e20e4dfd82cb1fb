package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor
import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.client.util.db.string

class ScheduleViewModel(
    cursor: Cursor,
    private val showDate: Boolean = true,
    private val locationDisplayMode: LocationDisplayMode = LocationDisplayMode.NONE
) {
    enum class LocationDisplayMode { NONE, SHOW_IF_NOT_MAP }

    /**
     * All values are copied in the constructor, so the cursor may move on or close afterwards.
     */
    val oid = cursor.string("oid").orEmpty()
    val name = cursor.string("name")
    val startTime = cursor.string("start_datetime")
    val endTime = cursor.string("end_datetime")
    private val appointmentType = cursor.string("appointment_type")
    /**
     * Only the column's presence decides this, not its value; a row whose activity_oid is null
     * still counts as a schedule item.
     */
    private val isScheduleItem = cursor.getColumnIndex("activity_oid") >= 0
    /**
     * For a schedule item, Session.find gives null when no activity matches.
     */
    val session = if (isScheduleItem) Session.find(cursor.string("activity_oid")) else Session(cursor)
    var bottomPadding = true

    fun setNeedBottomPadding(needBottomPadding: Boolean) {
        bottomPadding = needBottomPadding
    }

    /** Name, times and, with SHOW_IF_NOT_MAP, the location when it has no map. */
    val text: String
        get() {
            // take(16) keeps the first 16 characters, and drop(11).take(5) keeps the five
            // characters after the eleventh. For a yyyy-MM-dd HH:mm:ss value, that is the date
            // with time to the minute, or only HH:mm.
            val start = if (showDate) startTime?.take(16) else startTime?.drop(11)?.take(5)
            // The location appears only in SHOW_IF_NOT_MAP mode, and only when the session has no
            // location oid.
            val location = session?.locationName.takeIf {
                locationDisplayMode == LocationDisplayMode.SHOW_IF_NOT_MAP && session?.locationOid.isNullOrEmpty()
            }
            // listOfNotNull drops a missing name or location, but the time line is always present.
            return listOfNotNull(name, "$start - ${endTime?.drop(11)?.take(5)}", location).joinToString("\n")
        }

    /**
     * Only schedule items open the appointment detail; a row built from an activity does nothing
     * on click.
     */
    fun onClick(view: View) {
        if (isScheduleItem) {
            view.context.startActivity(
                AppointmentDetailIntentBuilder(Event.getSelectedEvent(), oid, name.orEmpty(), appointmentType)
                    .build(view.context)
            )
        }
    }
}

/** A row beneath a schedule row, opening the url. */
open class ScheduleActionViewModel(val text: String?, val url: String) {
    /**
     * IntentBuilder keeps the URL inside this app's package.
     */
    fun onClick(view: View) {
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url))
    }
}

/**
 * The label comes from the map_action string through the Application context.
 */
class MapActionViewModel(session: Session) : ScheduleActionViewModel(
    ApplicationDelegate.getContext().getString(R.string.map_action),
    "nx://map?locationOid=${session.locationOid}"
)

/**
 * activityOid ties the poll to this session.
 */
class PollActionViewModel(survey: Survey, session: Session) : ScheduleActionViewModel(
    survey.name,
    "nx://poll?surveyOid=${survey.oid}&activityOid=${session.oid}"
)
