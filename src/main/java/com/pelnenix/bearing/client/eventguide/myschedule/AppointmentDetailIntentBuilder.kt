package com.pelnenix.bearing.client.eventguide.myschedule

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.schedule.ExternalAppointmentWebViewActivity
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.net.NetworkAvailabilityCheck

class AppointmentDetailIntentBuilder(
    private val event: Event?,
    private val oid: String,
    private val title: String,
    private val appointmentType: String?
) {

    fun build(context: Context): Intent =
        if (ApplicationSettings.isFeatureEnabled("core_appt_detail_view") &&
            useCoreAppointments(event, appointmentType) &&
            NetworkAvailabilityCheck.isOnline
        ) {
            // The extra keys and the "external_view_form" directive must match what
            // ExternalAppointmentWebViewActivity reads in onStartup.
            Intent(context, ExternalAppointmentWebViewActivity::class.java).apply {
                putExtra("title", title)
                putExtra("directive", "external_view_form")
                putExtra("oid", oid)
                // The event extra is added only when non-null, but the activity returns early
                // without loading anything if the event or its oid is missing.
                event
                    ?.let { putExtra("com.pelnenix.activeEvent", it) }
            }
        } else {
            IntentBuilder()
                .buildBaseActivityIntentFromNxUrl(
                    context,
                    Uri.parse("nx://detail")
                        .buildUpon()
                        .appendQueryParameter("tableName", "schedule_items")
                        .appendQueryParameter("oid", oid)
                        .toString()
                )
                .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        }
}
