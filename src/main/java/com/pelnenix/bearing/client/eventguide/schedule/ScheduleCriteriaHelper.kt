/*
 * Gathers the content URI, WHERE clause and arguments for querying one of the selected event's
 * lists, sorted by start time. Builder calls may come in any order. Each filter appends one
 * clause, joined with AND, and its argument at the same position, so placeholders and arguments
 * stay aligned.
 */
package com.pelnenix.bearing.client.eventguide.schedule

import android.net.Uri
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.util.db.EventContentProvider

class ScheduleCriteriaHelper private constructor(
    val listUri: Uri,
    val selection: String,
    val selectionArgs: Array<String>
) {
    val sortOrder = "start_datetime ASC"

    class Builder {
        private var listName = ""
        private val clauses = ArrayList<String>()
        private val args = ArrayList<String>()

        fun listName(name: String) = apply { listName = name }

        fun startTimeAfter(time: String) = where("start_datetime > ?", time)

        fun startTimeBefore(time: String) = where("start_datetime <= ?", time)

        fun endTimeAfter(time: String) = where("end_datetime > ?", time)

        /**
         * IFNULL lets rows with no state pass; without it, NULL != ? is never true and those rows
         * would drop out.
         */
        fun ignoreState(state: ScheduleItemInvitee.State) = where("IFNULL(state, '') != ?", state.name)

        /**
         * A null ident becomes '', which matches only rows whose user_ident is empty.
         */
        fun onlyLoggedInUser(ident: String?) = where("user_ident = ?", ident.orEmpty())

        private fun where(clause: String, arg: String) = apply {
            clauses.add(clause)
            args.add(arg)
        }

        /**
         * With no filters the selection is an empty string; the list name defaults to ''.
         */
        fun build() = ScheduleCriteriaHelper(
            EventContentProvider.buildListUri(Event.getSelectedEvent(), listName).build(),
            clauses.joinToString(" AND "),
            args.toTypedArray()
        )
    }
}
