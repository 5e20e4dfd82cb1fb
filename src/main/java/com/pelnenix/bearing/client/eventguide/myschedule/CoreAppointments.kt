package com.pelnenix.bearing.client.eventguide.myschedule

import com.pelnenix.bearing.client.model.Event

/**
 * True only for an event that enables APPOINTMENTS and a non-empty appointment type.
 */
fun useCoreAppointments(event: Event?, appointmentType: String?) =
    event?.featureEnabled(Event.Feature.APPOINTMENTS) == true && !appointmentType.isNullOrEmpty()
