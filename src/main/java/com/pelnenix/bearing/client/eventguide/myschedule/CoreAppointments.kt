package com.pelnenix.bearing.client.eventguide.myschedule

import com.pelnenix.bearing.client.model.Event

/** Core appointments are used for an item with an appointment type, in an event with the APPOINTMENTS feature. */
fun useCoreAppointments(event: Event?, appointmentType: String?) =
    event?.featureEnabled(Event.Feature.APPOINTMENTS) == true && !appointmentType.isNullOrEmpty()
