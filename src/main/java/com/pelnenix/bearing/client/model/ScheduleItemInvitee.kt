/*
 * Invitee states, stored by name in schedule_items.state.
 */
package com.pelnenix.bearing.client.model

class ScheduleItemInvitee {
    enum class State { ACCEPTED, DECLINED }
}
