package com.pelnenix.bearing.client.model

class ScheduleItemInvitee {
    /** An invitee's state, stored by name in schedule_items.state. */
    enum class State { ACCEPTED, DECLINED }
}
