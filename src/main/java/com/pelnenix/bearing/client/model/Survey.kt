/*
 * Finds surveys of one type linked to a session, either directly by activity oid or through any of
 * its tag names.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.db.toList

class Survey(val oid: String, val name: String?) {

    enum class SurveyType { POLLING }

    companion object {
        /**
         * Null tag names are dropped, and there is one '?' per remaining name, after type and
         * session oid. Two names give IN (?, ?); none gives IN (), which SQLite treats as matching
         * nothing.
         */
        fun getRelatedSurveys(session: Session, tagNames: Set<String?>, type: SurveyType): List<Survey> {
            val names = tagNames.filterNotNull()
            return ApplicationDelegate.database.rawQuery(
                "SELECT oid, name FROM surveys WHERE survey_type = ? AND (activity_oid = ? OR tag_name IN (" +
                    names.joinToString { "?" } + "))",
                arrayOf(type.name, session.oid) + names
            ).toList { Survey(it.getString(0).orEmpty(), it.getString(1)) }
        }
    }
}
