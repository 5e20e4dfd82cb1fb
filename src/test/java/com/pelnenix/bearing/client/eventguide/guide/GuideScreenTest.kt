package com.pelnenix.bearing.client.eventguide.guide

import android.view.ViewGroup
import android.widget.GridLayout
import com.pelnenix.bearing.R
import com.pelnenix.bearing.card
import com.pelnenix.bearing.click
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.guide.view.GuideCardsProvider
import com.pelnenix.bearing.insert
import com.pelnenix.bearing.scheduleItem
import com.pelnenix.bearing.selectEvent
import com.pelnenix.bearing.startGuide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideScreenTest {

    private fun session(oid: String, start: String, end: String = "now+600", featured: String = "1") = insert("activities",
        "oid=$oid", "event_oid=ev1", "name=Session $oid", "featured=$featured", "start_datetime=$start", "end_datetime=$end")

    @Test
    fun startsWithTheCardsThatHaveContentOnly() {
        selectEvent()
        session("a1", "now+60")
        val guide = startGuide()
        assertEquals("Session a1", guide.card(R.id.featured_sessions_card)[1].lines()[0])
        assertEquals(listOf<String>(), guide.card(R.id.up_next_card))
        assertEquals(listOf<String>(), guide.card(R.id.event_survey_card))
        assertEquals("Combo Card", guide.card(888)[0])
        assertEquals("nx://featureFlags", guide.click("Edit feature flags"))
        assertTrue(GuideCardsProvider[12345].isEmpty)
    }

    @Test
    fun upNextShowsOneItemWithAMapRowOnlyWhenItHasALocation() {
        selectEvent()
        insert("activities", "oid=a1", "event_oid=ev1", "location_oid=l1")
        scheduleItem("s1", "now+60", "now+120", "activity_oid=a1")
        scheduleItem("s2", "now+90", "now+120")
        scheduleItem("s0", "now+30", "now+120", "state=DECLINED")
        var guide = startGuide()
        assertEquals(listOf("Up Next", "Item s1", "View on Map"), guide.card(R.id.up_next_card).map { it.lines()[0] })
        assertEquals(0, guide.findViewById<ViewGroup>(R.id.up_next_card)!!.getChildAt(1).paddingBottom)
        assertEquals("nx://map?locationOid=l1", guide.click("View on Map"))

        insert("schedule_items", "oid=s3", "event_oid=ev1", "user_ident=u1", "start_datetime=now+50", "end_datetime=now+60")
        guide = startGuide()
        assertEquals(2, guide.card(R.id.up_next_card).size)
    }

    @Test
    fun upNextAndHappeningNowSummariseConcurrentItems() {
        selectEvent()
        scheduleItem("s1", "2099-01-01 10:00:00.000", "2099-01-01 11:00:00.000")
        scheduleItem("s2", "2099-01-01 10:00:00.000", "2099-01-01 10:30:00.000")
        scheduleItem("s3", "now-10", "now+10")
        scheduleItem("s4", "now-20", "now+20")
        val guide = startGuide()
        assertEquals(listOf("Up Next", "You have more than one item starting next.", "View My Schedule"),
            guide.card(R.id.up_next_card))
        assertEquals("You have more than one item happening now.", guide.card(R.id.happening_now_card)[1])
        assertEquals("nx://mySchedule?eventOid=ev1", guide.click("You have more than one item starting next."))
    }

    @Test
    fun happeningNowShowsPollsOfTheSessionAndItsTagsWhenPollingIsOn() {
        selectEvent("POLL")
        session("a1", "now-10")
        insert("tags", "oid=t1", "name=Keynotes")
        insert("entity_tags", "entity_table=activities", "entity_oid=a1", "tag_oid=t1")
        insert("surveys", "oid=q1", "name=Rate it", "survey_type=POLLING", "activity_oid=a1")
        insert("surveys", "oid=q2", "name=Rate keynotes", "survey_type=POLLING", "tag_name=Keynotes")
        insert("surveys", "oid=q3", "name=Other", "survey_type=POLLING", "tag_name=Other")
        scheduleItem("s1", "now-10", "now+10", "activity_oid=a1")
        val guide = startGuide()
        assertEquals(setOf("Rate it", "Rate keynotes"), guide.card(R.id.happening_now_card).drop(2).toSet())
        assertEquals("nx://poll?surveyOid=q1&activityOid=a1", guide.click("Rate it"))

        ApplicationDelegate.database.execSQL("UPDATE events SET features = ?", arrayOf(""))
        assertEquals(2, startGuide().card(R.id.happening_now_card).size)
    }

    @Test
    fun featuredSessionsShowAtMostThreeNotEndedInStartOrder() {
        selectEvent()
        for (i in 1..5) session("a$i", "now+${i * 10}")
        session("ended", "now-60", "now-30")
        session("plain", "now+5", featured = "0")
        val guide = startGuide()
        val shown = guide.card(R.id.featured_sessions_card).drop(1).dropLast(1).map { it.lines()[0].removePrefix("Session ") }
        assertEquals(3, shown.size)
        assertEquals(shown.sorted(), shown)
        assertTrue(shown.all { it.startsWith("a") })
        assertEquals("nx://featuredSessions", guide.click("View All Featured Sessions"))
    }

    @Test
    fun featuredSpeakersLeaveOutThoseAGroupRestrictionHides() {
        selectEvent()
        for (oid in listOf("p1", "p2", "p3")) insert("people", "oid=$oid", "name=Person $oid", "featured=1")
        insert("people", "oid=p4", "name=Person p4")
        insert("group_restrictions", "entity_table=people", "entity_oid=p2", "group_oid=vip")
        insert("group_restrictions", "entity_table=people", "entity_oid=p3", "group_oid=staff")
        insert("group_members", "group_oid=staff", "user_ident=u1")
        val guide = startGuide()
        assertEquals(setOf("Person p1", "Person p3"), guide.card(R.id.featured_speakers_card).drop(1).dropLast(1).toSet())
        assertEquals("nx://featuredSpeakers", guide.click("View All Featured Speakers"))
    }

    @Test
    fun featuredSponsorsWithAnAssetByNameAndAnOddLastSpansBothColumns() {
        selectEvent()
        for (name in listOf("Globex", "acme", "Initech")) insert("sponsors", "oid=$name", "organization_name=$name", "asset_url=$name.png", "featured=1")
        insert("sponsors", "oid=none", "organization_name=Bare", "asset_url=", "featured=1")
        val guide = startGuide()
        assertEquals(listOf("Featured Sponsors", "acme", "Globex", "Initech", "View All Featured Sponsors"),
            guide.card(R.id.featured_sponsors_card))
        val grid = guide.findViewById<ViewGroup>(R.id.featured_sponsors_card)!!.getChildAt(1) as GridLayout
        assertEquals(listOf(false, true, false), (0..2).map { grid.getChildAt(it).left > 0 })
        assertEquals(grid.width, grid.getChildAt(2).width)
        assertEquals("nx://featuredSponsors", guide.click("View All Featured Sponsors"))
    }

    @Test
    fun buildScheduleShowsWhileTheScheduleIsEmptyAndActsOnLogin() {
        selectEvent(user = "")
        var guide = startGuide()
        assertEquals("Log in to build your schedule for this event.", guide.card(R.id.build_schedule_card)[1])
        assertEquals("nx://login?returnUrl=nx%3A%2F%2FmySchedule%3FeventOid%3Dev1", guide.click("Log In"))

        ApplicationSettings.prefs.edit().putString("user_ident", "u1").commit()
        scheduleItem("s1", "now-600", "now-500", "state=DECLINED")
        guide = startGuide()
        assertEquals("Your schedule is empty. Add sessions to plan your event.", guide.card(R.id.build_schedule_card)[1])
        assertEquals("nx://mySchedule?eventOid=ev1", guide.click("Build My Schedule"))

        scheduleItem("s2", "now-600", "now-500")
        assertEquals(listOf<String>(), startGuide().card(R.id.build_schedule_card))
    }

    @Test
    fun eventSurveyOpensTheSurveyHubUrl() {
        selectEvent()
        insert("settings", "event_oid=ev1", "name=surveyHubUrl", "value=nx://surveyHub")
        assertEquals("nx://surveyHub", startGuide().click("Take the Survey"))
    }
}
