package com.pelnenix.bearing.client.eventguide.guide.view

import android.text.TextUtils
import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.guide.util.ItemsRandomizer
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.MapActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PollActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.GroupRestriction
import com.pelnenix.bearing.client.model.Person
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.model.SettingsHelper
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.Tag
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.client.util.db.EventContentProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Stateless singleton. Every card is rebuilt from the database on each request, and nothing is
 * cached between calls.
 */
object GuideCardsProvider {

    /**
     * Limit passed to ItemsRandomizer.randomize for featured sessions and speakers. Featured
     * sponsors are not limited and are all shown in the grid.
     */
    private const val MAX_FEATURED_RECORDS = 3

    /**
     * Called as GuideCardsProvider[cardId]. Ids that are not handled, and cards whose data is
     * empty, both produce the no-argument GuideCard(). Every call re-runs its queries, so calling
     * it twice a minute apart can give different cards.
     */
    operator fun get(cardId: Int): GuideCard {
        // Declared without a value so that each when branch must assign it exactly once, and the
        // compiler checks that every path does.
        val guideCard : GuideCard
        when (cardId) {
            // Builds a card with fixed literal text that mixes a single text block, a vertical
            // list and a horizontal list of fifteen items. It reads no data.
            888 -> {
                guideCard = GuideCard(cardId, "Combo Card")

                val baseContent = BaseContent(R.layout.guide_card_simple_text_content,
                    mapOf(TEXT_VARIABLE to "Combo Contents"))

                guideCard.addContent(baseContent)

                val verticalListContent = VerticalListContent(R.layout.guide_card_simple_vertical_list_item,
                    TEXT_VARIABLE,
                    listOf("Vertical Item 1", "Vertical Item 2", "Vertical Item 3"))

                guideCard.addContent(verticalListContent)

                val horizontalListContent = HorizontalListContent(R.layout.guide_card_simple_horizontal_list_item,
                    TEXT_VARIABLE,
                    listOf("Item 1", "Item 2", "Item 3",
                        "Item 4", "Item 5", "Item 6",
                        "Item 7", "Item 8", "Item 9",
                        "Item 10", "Item 11", "Item 12",
                        "Item 13", "Item 14", "Item 15"))

                guideCard.addContent(horizontalListContent)

            }
            R.id.up_next_card -> {
                // The local copy is needed because the property getter runs a query each time it
                // is read. Reading it once keeps the size check and the indexing on the same rows.
                val upNextSchedules = upNextSchedules

                // Only the first two rows are compared, so the query's ordering decides what
                // counts as concurrent. For example, if the first two rows both start at 10:00,
                // the card shows the concurrent text. If they start at 10:00 and 11:00, only the
                // first row is shown.
                if (upNextSchedules.size > 1 &&
                    upNextSchedules[0].startTime == upNextSchedules[1].startTime) {
                    // more than 1 schedule concurrently up next
                    val mySchedule = NavigatorUrl.interceptScheduleRelatedUrl("nx://mySchedule", Event.getSelectedEvent())

                    // The same handler is given to the card footer and to the body action, so both
                    // open the same screen.
                    val openMySchedule: (View) -> Unit = {
                        it.context.startActivity(
                            IntentBuilder().buildBaseActivityIntentFromNxUrl(it.context, mySchedule)
                        )
                    }

                    guideCard = GuideCard(cardId, getString(R.string.card_up_next_header), getString(R.string.card_up_next_footer), openMySchedule)

                    val textContent = BaseContent(
                        R.layout.guide_card_simple_text_action_content,
                        47,
                        SimpleTextActionViewModel(getString(R.string.card_up_next_concurrent_text), openMySchedule))

                    guideCard.addContent(textContent)
                } else if (upNextSchedules.size > 0) {
                    // event or single schedule
                    val schedule = upNextSchedules[0]

                    // A single upcoming item gets no footer or footer action, unlike the
                    // concurrent case above.
                    guideCard = GuideCard(cardId, getString(R.string.card_up_next_header))

                    guideCard.addContent(BaseContent(
                        R.layout.guide_card_schedule_base,
                        47, schedule))

                    // With no session, the card holds only the schedule block. A map action row is
                    // appended only when the session has a non-empty locationOid.
                    schedule.session?.let { session ->
                        if (!TextUtils.isEmpty(session.locationOid)) {
                            // Bottom padding on the schedule block is turned off only in the case
                            // where the map action row is placed directly under it.
                            schedule.setNeedBottomPadding(false)
                            guideCard.addContent(BaseContent(R.layout.guide_card_schedule_action, 47, MapActionViewModel(session)))
                        }
                    }
                } else {
                    // event with no schedules
                    guideCard = GuideCard()
                }
            }

            R.id.featured_sessions_card -> {
                // Read once, for the same reason as the up-next list: the getter queries on every
                // access.
                val featuredSessions = featuredSessions

                if (featuredSessions.isNotEmpty()) {
                    // The footer lambda opens the full featured sessions list, while the body
                    // shows at most MAX_FEATURED_RECORDS items.
                    guideCard = GuideCard(
                        cardId,
                        getString(R.string.card_featured_sessions_header),
                        getString(R.string.card_featured_sessions_footer),
                        { view: View ->
                            view.context.startActivity(
                                IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://featuredSessions")
                            )
                        }
                    )


                    // Picks at most MAX_FEATURED_RECORDS entries from the featured list, which the
                    // query already excludes sessions that have ended.
                    val randomizedFeaturedSessions = ItemsRandomizer.randomize(
                        featuredSessions,
                        MAX_FEATURED_RECORDS
                    )

                    guideCard.addContent(
                        VerticalListContent(
                            R.layout.guide_card_schedule_base,
                            47,
                            randomizedFeaturedSessions
                        )
                    )
                } else {
                    guideCard = GuideCard()
                }
            }

            R.id.featured_speakers_card -> {
                val featuredSpeakers = featuredSpeakers

                if (featuredSpeakers.isNotEmpty()) {
                    guideCard = GuideCard(
                        cardId,
                        getString(R.string.card_featured_speakers_header),
                        getString(R.string.card_featured_speakers_footer),
                        { view: View ->
                            view.context.startActivity(
                                IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://featuredSpeakers")
                            )
                        }
                    )

                    // Called with an extra false argument, unlike the sessions call above. The
                    // speaker selection is still capped at MAX_FEATURED_RECORDS.
                    val randomizedFeaturedSpeakers = ItemsRandomizer.randomize(
                        featuredSpeakers,
                        MAX_FEATURED_RECORDS,
                        false
                    )

                    guideCard.addContent(
                        VerticalListContent(
                            R.layout.guide_card_person_base,
                            47,
                            randomizedFeaturedSpeakers
                        )
                    )
                } else
                    guideCard = GuideCard()
            }

            R.id.featured_sponsors_card -> {
                val featuredSponsors = featuredSponsors

                // Sponsors come from a single query, so the parity check and the span change below
                // act on the same list objects that go into the grid.
                if (featuredSponsors.isNotEmpty()) {
                    guideCard = GuideCard(
                        cardId,
                        getString(R.string.card_featured_sponsors_header),
                        getString(R.string.card_featured_sponsors_footer),
                        { view: View ->
                            view.context.startActivity(
                                IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://featuredSponsors")
                            )
                        }
                    )

                    // an odd count lets the last sponsor fill the whole row
                    if (featuredSponsors.size % 2 == 1) {
                        // Example: five sponsors in two columns fill rows of 2 and 2, and the
                        // fifth spans both columns. The change is made on view models that the
                        // getter has just created, so it does not carry over to the next call.
                        featuredSponsors[featuredSponsors.size - 1].gridColumnSpan = 2
                    }

                    // The column count of 2 must match the span of 2 set above. Otherwise the last
                    // odd item would not fill its row.
                    guideCard.addContent(
                        GridContent(
                            R.layout.guide_card_featured_sponsors_item,
                            47,
                            featuredSponsors,
                            2
                        )
                    )
                } else
                    guideCard = GuideCard()
            }

            R.id.happening_now_card -> {
                val happeningNowSchedules = happeningNowSchedules

                // Exactly one running item shows its details along with its poll actions. Two or
                // more use the concurrent branch, and none gives an empty card.
                if (happeningNowSchedules.size == 1) {
                    val schedule = happeningNowSchedules[0]

                    guideCard = GuideCard(
                        cardId,
                        getString(R.string.card_happening_now_header)
                    )

                    guideCard.addContent(
                        BaseContent(
                            R.layout.guide_card_schedule_base,
                            47,
                            schedule
                        )
                    )
                    // This may be an empty list when there is no session, when polls are disabled,
                    // or when no polling surveys match. The list content is added to the card
                    // either way.
                    val pollActions = getPollActions(schedule)
                    val baseContent = VerticalListContent(
                        R.layout.guide_card_schedule_action,
                        47,
                        pollActions,
                        false
                    )
                    // Here, unlike the up-next check, start times are not compared. Any count
                    // above one is treated as concurrent, because every returned row is running
                    // now.
                    guideCard.addContent(baseContent)
                } else if (happeningNowSchedules.size > 1) {
                    // more than 1 schedule concurrently happening

                    // get url for cross-cutting my-schedule
                    val mySchedule = NavigatorUrl.interceptScheduleRelatedUrl("nx://mySchedule", Event.getSelectedEvent())

                    val openMySchedule: (View) -> Unit = {
                        it.context.startActivity(
                            IntentBuilder().buildBaseActivityIntentFromNxUrl(it.context, mySchedule)
                        )
                    }

                    guideCard = GuideCard(
                        cardId, getString(R.string.card_happening_now_header),
                        getString(R.string.card_happening_now_footer),
                        openMySchedule
                    )

                    guideCard.addContent(
                        BaseContent(
                            R.layout.guide_card_simple_text_action_content,
                            47,
                            SimpleTextActionViewModel(getString(R.string.card_happening_now_concurrent_text), openMySchedule)
                        )
                    )
                } else {
                    // no schedule items happening now
                    guideCard = GuideCard()
                }
            }

            R.id.build_schedule_card -> {
                // Shown only while the user's my-schedule list holds no items other than declined
                // ones. See hasItemOnMySchedule.
                if (!hasItemOnMySchedule()) {
                    // Login state is checked again at click time. A user who logged in after the
                    // card was built goes straight to the schedule, and others are sent to login
                    // with the schedule url passed along.
                    val actionBuild: (View) -> Unit = {
                        val myScheduleUrl = NavigatorUrl.interceptScheduleRelatedUrl("nx://mySchedule", Event.getSelectedEvent())

                        if (AuthenticationHelper.isAuthenticated()) {
                            it.context.startActivity(
                                IntentBuilder()
                                    .buildBaseActivityIntentFromNxUrl(
                                        it.context,
                                        myScheduleUrl
                                    )
                            )
                        } else {
                            AuthenticationHelper.redirectToLoginPage(it.context, myScheduleUrl)
                        }
                    }

                    // Created with null text and action text, which are filled in below according
                    // to the login state.
                    val baseSimpleTextButtonViewModel = SimpleTextButtonViewModel(null, null, actionBuild)

                    val actionButtonResId: Int

                    // The text is picked when the card is built, so it stays the same after a
                    // login until the card is requested again.
                    if (AuthenticationHelper.isAuthenticated()) {
                        baseSimpleTextButtonViewModel.text = getString(R.string.card_build_schedule_logged_in_body)
                        actionButtonResId = R.string.card_build_schedule_logged_in_button
                    } else {
                        baseSimpleTextButtonViewModel.text = getString(R.string.card_build_schedule_not_logged_in_body)
                        actionButtonResId = R.string.card_build_schedule_not_logged_in_button
                    }

                    baseSimpleTextButtonViewModel.actionText = getString(actionButtonResId)

                    guideCard = GuideCard(cardId, getString(R.string.card_build_schedule_header))

                    guideCard.addContent(BaseContent(R.layout.guide_card_simple_text_button_content, 47, baseSimpleTextButtonViewModel))

                } else {
                    // user schedule has items
                    guideCard = GuideCard()
                }

            }

            R.id.event_survey_card -> {
                // The card exists only when this setting is non-null and non-empty. Its value is
                // then used directly as the nx url in the button's click handler.
                val surveyHubUrl = SettingsHelper.settingValueForName("surveyHubUrl")

                if (!surveyHubUrl.isNullOrEmpty()) {
                    val baseSimpleTextButtonViewModel = SimpleTextButtonViewModel(getString(R.string.card_survey_hub_text),
                        getString(R.string.card_survey_hub_button), { view: View ->
                            view.context.startActivity(
                                IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, surveyHubUrl)
                            )
                        })

                    guideCard = GuideCard(cardId, getString(R.string.card_survey_hub_header))

                    guideCard.addContent(BaseContent(R.layout.guide_card_simple_text_button_content, 47, baseSimpleTextButtonViewModel))
                } else {
                    guideCard = GuideCard()
                }
            }

            R.id.feature_flags_card -> {
                // Built without any condition whenever this id is requested. The footer action
                // opens the feature flags screen.
                guideCard = GuideCard(cardId, "Feature Flags", "Edit feature flags", { view: View ->
                    view.context.startActivity(
                        IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://featureFlags")
                    )
                })
                guideCard.addContent(BaseContent(R.layout.guide_card_simple_text_content,
                    mapOf(TEXT_VARIABLE to "Click footer to setup feature flags.")))
            }

            else -> guideCard = GuideCard()

        }

        return guideCard
    }

    /**
     * Resolves the string through the application context, so it follows that context's locale and
     * configuration.
     */
    fun getString(resId: Int): String {
        return ApplicationDelegate.getContext().getString(resId)
    }

    /**
     * Returns featured activity tracks that have not ended yet. This includes sessions that are
     * running now, ordered by start time and then by name without regard to case.
     */
    val featuredSessions: List<ScheduleViewModel>
        get() {
            val selectedEvent = Event.getSelectedEvent()

            // Builds the list uri for the activity-tracks list of the selected event.
            val activityTrackUri = EventContentProvider.buildListUri(selectedEvent,"activity-tracks").build()

            // A new formatter is made on each access because SimpleDateFormat is not thread-safe.
            // Its zero-padded fixed-width pattern lets the query compare datetime text in time
            // order.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            // Formats "now" in the event's time zone, so the comparison matches stored times that
            // are local to the event rather than to the device.
            sdf.timeZone = Event.getSelectedEventTimeZone()

            val context = ApplicationDelegate.getContext()

            val sessionCursor = context.contentResolver.query(
                activityTrackUri,
                null,
                "featured = ? and end_datetime > ?",
                arrayOf("1", sdf.format(Date())),
                "start_datetime, name COLLATE NOCASE ASC")
            val result = ArrayList<ScheduleViewModel>()
            // A null cursor yields an empty list, which get turns into an empty card.
            if (sessionCursor != null) {
                // use closes the cursor even if building a ScheduleViewModel throws.
                sessionCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        result.add(ScheduleViewModel(cursor))
                    }
                }
            }

            return result
        }

    /**
     * Returns the logged-in user's my-schedule items that started before now and end after now,
     * skipping declined invitations. No sort order is passed, and callers use only the count and,
     * when there is exactly one, the first row.
     */
    val happeningNowSchedules: List<ScheduleViewModel>
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            sdf.timeZone = Event.getSelectedEventTimeZone()

            val scheduleHelper = ScheduleCriteriaHelper.Builder()
                .listName("my-schedule")
                .startTimeBefore(sdf.format(Date()))
                .endTimeAfter(sdf.format(Date()))
                .ignoreState(ScheduleItemInvitee.State.DECLINED)
                .onlyLoggedInUser(User.getInstance().ident)
                .build()

            val context = ApplicationDelegate.getContext()
            val contentResolver = context.contentResolver

            val scheduleCursor = contentResolver.query(
                scheduleHelper.listUri,
                null,
                scheduleHelper.selection,
                scheduleHelper.selectionArgs,
                null
            )
            val result = ArrayList<ScheduleViewModel>()
            if (scheduleCursor != null) {
                scheduleCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        result.add(
                            ScheduleViewModel(cursor, false, ScheduleViewModel.LocationDisplayMode.NONE)
                        )
                    }
                }
            }
            return result
        }

    /**
     * Returns an empty list when the schedule has no session, no event is selected, or the POLL
     * feature is off. Otherwise it returns one PollActionViewModel per related polling survey.
     */
    fun getPollActions(schedule: ScheduleViewModel): List<ScheduleActionViewModel> {
        val session = schedule.session
        val list = ArrayList<ScheduleActionViewModel>()

        if (session != null) {
            val selectedEvent = Event.getSelectedEvent()
            if (selectedEvent != null && selectedEvent.featureEnabled(Event.Feature.POLL)) {
                // Tags are looked up for the session under the "activities" entity name, sorted by
                // name without regard to case.
                val tags = Tag.getRelatedTagsForEntity("activities", session.oid, "name COLLATE NOCASE ASC")
                // Converting the names to a set drops duplicates before the survey lookup.
                val tagNames = tags.map { it.name }.toSet()
                val relatedSurveys = Survey.getRelatedSurveys(session, tagNames, Survey.SurveyType.POLLING)

                for (survey in relatedSurveys) {
                    list.add(PollActionViewModel(survey, session))
                }
            }
        }

        return list
    }

    /**
     * Returns the logged-in user's non-declined my-schedule items that start after now. Items
     * already in progress are left out, since they belong to happening now. Rows come in the
     * helper's sortOrder, which the up-next concurrency check relies on.
     */
    val upNextSchedules: List<ScheduleViewModel>
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            sdf.timeZone = Event.getSelectedEventTimeZone()

            val upNextScheduleHelper = ScheduleCriteriaHelper.Builder()
                .listName("my-schedule")
                .startTimeAfter(sdf.format(Date()))
                .ignoreState(ScheduleItemInvitee.State.DECLINED)
                .onlyLoggedInUser(User.getInstance().ident)
                .build()

            val context = ApplicationDelegate.getContext()
            val contentResolver = context.contentResolver

            val scheduleCursor = contentResolver.query(
                upNextScheduleHelper.listUri,
                null,
                upNextScheduleHelper.selection,
                upNextScheduleHelper.selectionArgs,
                upNextScheduleHelper.sortOrder
            )

            val result = ArrayList<ScheduleViewModel>()

            if (scheduleCursor != null) {
                scheduleCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Built with true and SHOW_IF_NOT_MAP, unlike the happening-now rows,
                        // which use false and NONE.
                        result.add(
                            ScheduleViewModel(
                                cursor,
                                true,
                                ScheduleViewModel.LocationDisplayMode.SHOW_IF_NOT_MAP
                            )
                        )
                    }
                }
            }

            return result
        }

    /**
     * Returns featured people that the current user may view according to GroupRestriction. No
     * ordering is applied here, and the card randomizes the selection afterwards.
     */
    val featuredSpeakers: List<SpeakerViewModel>
        get() {
            val result = ArrayList<SpeakerViewModel>()

            val rawPeople =
                Person.findByCriteria(
                    Person::class.java,
                    "featured=?",
                    arrayOf("1")
                )

            for (person in rawPeople) {
                // Checked once per person, so a long featured list means one restriction check for
                // each entry.
                if (GroupRestriction.isUserAllowedToViewEntity("people", person.oid)) {
                    result.add(SpeakerViewModel(person))
                }
            }

            return result
        }

    /**
     * Returns featured sponsors that have an asset url, ordered by organization name without
     * regard to case. IFNULL maps a null url to an empty string, so both null and empty urls are
     * excluded.
     */
    val featuredSponsors: List<SponsorViewModel>
        get() {
            val context = ApplicationDelegate.getContext()
            val sponsorCursor = context.contentResolver.query(
                SponsorsContentProvider.getUri(),
                null,
                "featured = ? AND IFNULL(asset_url, '') != ''",
                arrayOf("1"),
                "organization_name COLLATE NOCASE ASC")
            val result = ArrayList<SponsorViewModel>()

            if (sponsorCursor != null) {
                sponsorCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        result.add(SponsorViewModel(cursor))
                    }
                }
            }

            return result
        }

    /**
     * True when the logged-in user has any non-declined item on my-schedule. No time bounds are
     * applied, so past items count too.
     */
    fun hasItemOnMySchedule(): Boolean {
        val scheduleHelper = ScheduleCriteriaHelper.Builder()
            .listName("my-schedule")
            .ignoreState(ScheduleItemInvitee.State.DECLINED)
            .onlyLoggedInUser(User.getInstance().ident)
            .build()

        val context = ApplicationDelegate.getContext()
        val contentResolver = context.contentResolver

        val scheduleCursor = contentResolver.query(
            scheduleHelper.listUri,
            null,
            scheduleHelper.selection,
            scheduleHelper.selectionArgs,
            null)

        // Kotlin's use accepts a nullable Closeable and still closes a non-null cursor. A null
        // cursor or zero rows gives false.
        return scheduleCursor.use { cursor ->
            cursor != null && cursor.count > 0
        }
    }
}
