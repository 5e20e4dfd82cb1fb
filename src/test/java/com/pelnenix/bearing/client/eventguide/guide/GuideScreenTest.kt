/*
 * Robolectric tests of the guide screen. Each test seeds rows with insert, scheduleItem or
 * session, then starts a new guide with startGuide. It reads a card as its list of texts with
 * card, or clicks a text with click and checks the data string of the intent it gets. A row added
 * after a guide has started is checked through another startGuide call, never through the guide
 * already open.
 */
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GuideScreenTest {

    @Before
    fun event() = selectEvent()

    /**
     * Adds an activity of event ev1 named "Session <oid>"; by default it ends at now+600 and is
     * featured, so most callers pass only a start time.
     */
    private fun session(oid: String, start: String, end: String = "now+600", featured: String = "1") = insert("activities",
        "oid=$oid", "event_oid=ev1", "name=Session $oid", "featured=$featured", "start_datetime=$start", "end_datetime=$end")

    @Test
    fun startsWithTheCardsThatHaveContentOnly() {
        val guide = startGuide()
        // The sum of two lists is empty only if both are, so neither the up-next card nor the
        // survey card may show any text.
        assertEquals(listOf<String>(), guide.card(R.id.up_next_card) + guide.card(R.id.event_survey_card))
        assertEquals("Combo Card", guide.card(888)[0])
        assertEquals("nx://featureFlags", guide.click("Edit feature flags")?.dataString)
        // Looking up id 12345 must not throw and must give an empty result.
        assertTrue(GuideCardsProvider[12345].isEmpty)

        insert("settings", "event_oid=ev1", "name=surveyHubUrl", "value=nx://surveyHub")
        // The survey row shows only on a guide started after the setting is inserted.
        assertEquals("nx://surveyHub", startGuide().click("Take the Survey")?.dataString)
    }

    @Test
    fun upNextShowsTheNextItemWithAMapRowOnlyWhenItHasALocation() {
        // Only s1 is linked to activity a1, which carries location l1, so only s1 can get a map
        // row.
        insert("activities", "oid=a1", "event_oid=ev1", "location_oid=l1")
        scheduleItem("s1", "now+60", "now+120", "activity_oid=a1")
        scheduleItem("s2", "now+90", "now+120")
        scheduleItem("s0", "now+30", "now+120", "state=DECLINED")
        val guide = startGuide()
        // s0 starts first at now+30 but is DECLINED and is skipped, so s1 (now+60) comes before s2
        // (now+90).
        assertEquals(listOf("Up Next", "Item s1", "View on Map"), guide.card(R.id.up_next_card))
        assertEquals(0, guide.findViewById<ViewGroup>(R.id.up_next_card)!!.getChildAt(1).paddingBottom)
        assertEquals("nx://map?locationOid=l1", guide.click("View on Map")?.dataString)

        scheduleItem("s3", "now+50", "now+60")
        // s3 starts at now+50, ahead of s1, and has no activity, so the card drops to two texts:
        // the header and the item, with no map row.
        assertEquals(2, startGuide().card(R.id.up_next_card).size)
    }

    @Test
    @Config(qualifiers = "ar")
    fun upNextAndHappeningNowSummariseConcurrentItemsInAnArabicLocale() {
        // s1 and s2 share a start time, so neither can be named as next; s3 and s4 both span now,
        // so the happening-now card gives a summary as well.
        scheduleItem("s1", "2099-01-01 10:00:00.000", "2099-01-01 11:00:00.000")
        scheduleItem("s2", "2099-01-01 10:00:00.000", "2099-01-01 10:30:00.000")
        scheduleItem("s3", "now-10", "now+10")
        scheduleItem("s4", "now-20", "now+20")
        session("f1", "now-10")
        val guide = startGuide()
        // f1 started at now-10 but ends at now+600, so it still counts as not ended.
        assertEquals("Session f1", guide.card(R.id.featured_sessions_card)[1])
        assertEquals(listOf("Up Next", "You have more than one item starting next.", "View My Schedule"),
            guide.card(R.id.up_next_card))
        assertEquals("You have more than one item happening now.", guide.card(R.id.happening_now_card)[1])
        assertEquals("nx://mySchedule?eventOid=ev1", guide.click("You have more than one item starting")?.dataString)
    }

    @Test
    fun happeningNowShowsPollsOfTheSessionAndItsTagsWhenPollingIsOn() {
        session("a1", "now-10")
        insert("tags", "oid=t1", "name=Keynotes")
        insert("entity_tags", "entity_table=activities", "entity_oid=a1", "tag_oid=t1")
        insert("surveys", "oid=q1", "name=Rate it", "survey_type=POLLING", "activity_oid=a1")
        insert("surveys", "oid=q2", "name=Rate keynotes", "survey_type=POLLING", "tag_name=Keynotes")
        insert("surveys", "oid=q3", "name=Other", "survey_type=POLLING", "tag_name=Other")
        scheduleItem("s1", "now-10", "now+10", "activity_oid=a1")
        val guide = startGuide()
        // drop(2) skips the first two texts. q1 is tied to a1 directly and q2 through tag
        // Keynotes, which a1 carries; q3's tag Other is not on a1, so it is left out.
        assertEquals(setOf("Rate it", "Rate keynotes"), guide.card(R.id.happening_now_card).drop(2).toSet())
        assertEquals("nx://poll?surveyOid=q1&activityOid=a1", guide.click("Rate it")?.dataString)

        ApplicationDelegate.database.execSQL("UPDATE events SET features = ?", arrayOf(""))
        // With the events' features blanked, only the first two texts remain and no polls are
        // shown.
        assertEquals(2, startGuide().card(R.id.happening_now_card).size)
    }

    @Test
    fun featuredCardsShowAtMostThreeSessionsNotEndedAndVisibleSpeakersAndSponsorsWithAnAsset() {
        // The five featured sessions start at now+10 to now+50; "ended" is over and "plain" is not
        // featured, so only a1 to a5 can appear.
        for (i in 1..5) session("a$i", "now+${i * 10}")
        session("ended", "now-60", "now-30")
        session("plain", "now+5", featured = "0")
        for (oid in listOf("p1", "p2", "p3")) insert("people", "oid=$oid", "name=$oid", "featured=1")
        // p2 is restricted to group vip, which has no members; p3 is restricted to staff, which
        // has member u1. The expected speakers are p1 and p3.
        insert("group_restrictions", "entity_table=people", "entity_oid=p2", "group_oid=vip")
        insert("group_restrictions", "entity_table=people", "entity_oid=p3", "group_oid=staff")
        insert("group_members", "group_oid=staff", "user_ident=u1")
        for (name in listOf("Globex", "acme", "Initech", "")) insert("sponsors", "organization_name=$name", "asset_url=$name", "featured=1")
        repeat(5) {
            // drop(1) and dropLast(1) strip the header and the "View All" button. Repeating five
            // starts checks that the three sessions come back sorted each time.
            val sessions = startGuide().card(R.id.featured_sessions_card).drop(1).dropLast(1)
            assertEquals(3, sessions.size)
            assertEquals(sessions.sorted(), sessions)
            assertTrue(sessions.all { it.startsWith("Session a") })
        }
        val guide = startGuide()
        assertEquals(setOf("p1", "p3"), guide.card(R.id.featured_speakers_card).drop(1).dropLast(1).toSet())
        // The sponsor with an empty name and asset is left out. The order acme, Globex, Initech
        // ignores case; a case-sensitive sort would put acme last.
        assertEquals(listOf("acme", "Globex", "Initech"), guide.card(R.id.featured_sponsors_card).drop(1).dropLast(1))
        val grid = guide.findViewById<ViewGroup>(R.id.featured_sponsors_card)!!.getChildAt(1) as GridLayout
        // Only the second tile starts right of the grid's left edge: two tiles share the first
        // row, and the third wraps to a row of its own and takes the grid's full width.
        assertEquals(listOf(false, true, false), (0..2).map { grid.getChildAt(it).left > 0 })
        assertEquals(grid.width, grid.getChildAt(2).width)
        for (list in listOf("Sessions", "Speakers", "Sponsors")) {
            assertEquals("nx://featured$list", guide.click("View All Featured $list")?.dataString)
        }
    }

    @Test
    fun buildScheduleShowsWhileTheScheduleIsEmptyAndActsOnLogin() {
        ApplicationSettings.prefs.edit().remove("user_ident").commit()
        var guide = startGuide()
        assertEquals("Log in to build your schedule.", guide.card(R.id.build_schedule_card)[1])
        assertEquals("nx://login?returnUrl=nx%3A%2F%2FmySchedule%3FeventOid%3Dev1", guide.click("Log In")?.dataString)

        ApplicationSettings.prefs.edit().putString("user_ident", "u1").commit()
        // A schedule holding only a DECLINED item still counts as empty.
        scheduleItem("s1", "now-600", "now-500", "state=DECLINED")
        guide = startGuide()
        assertEquals("nx://mySchedule?eventOid=ev1", guide.click("Build My Schedule")?.dataString)

        scheduleItem("s2", "now-600", "now-500")
        // s2 has already ended but is not declined, and that is enough to hide the card.
        assertEquals(listOf<String>(), startGuide().card(R.id.build_schedule_card))
    }
}
