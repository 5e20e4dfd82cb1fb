/*
 * Tests how a schedule item with an appointment type opens. A form is loaded in
 * ExternalAppointmentWebViewActivity only if every condition holds; otherwise the app opens a
 * detail page. EventApiStub serves the form description, and PostRecordingWebView captures the
 * POST the activity makes with it. The helper build creates the intent and start launches the
 * activity from it. The helper done feeds a URL to the WebView client and reads how the activity
 * finishes.
 */
package com.pelnenix.bearing.client.eventguide.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import com.pelnenix.bearing.click
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.scheduleItem
import com.pelnenix.bearing.selectEvent
import com.pelnenix.bearing.startGuide
import com.pelnenix.bearing.stubs.EventApiStub
import com.pelnenix.bearing.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/** Records the post, which Robolectric's WebView leaves out. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Holds the URL and body of the last postUrl call as "<url> <body>"; it stays null until a
     * post happens.
     */
    var posted: String? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        posted = "$url ${String(postData)}"
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class AppointmentTest {

    private val api = EventApiStub()

    @Before
    fun formOn() {
        // Sets up every condition the form needs: the APPOINTMENTS event, the stub's base URL, the
        // detail-view flag, and an item s1 of type meeting.
        selectEvent("APPOINTMENTS", apiBaseUrl = api.baseUrl)
        ApplicationSettings.prefs.edit().putBoolean("feature.core_appt_detail_view", true).commit()
        scheduleItem("s1", "now+60", "now+120", "appointment_type=meeting")
    }

    @After
    fun stopApi() = api.close()

    /**
     * With the defaults, all conditions hold. Tests pass null or another event or type to break
     * one condition.
     */
    private fun build(event: Event? = Event.getSelectedEvent(), type: String? = "meeting") =
        AppointmentDetailIntentBuilder(event, "s1", "Item s1", type).build(ApplicationDelegate.getContext())

    private fun start(intent: Intent = build()) =
        Robolectric.buildActivity(ExternalAppointmentWebViewActivity::class.java, intent).setup().get()

    private fun posted(activity: ExternalAppointmentWebViewActivity) =
        Shadow.extract<PostRecordingWebView>(activity.webView).posted

    @Test
    fun tappingAScheduleRowOpensTheFormThatTheEventApiGives() {
        val activity = start(startGuide().click("Item s1")!!).also { waitFor { posted(it) != null } }
        assertEquals("Item s1", activity.title)
        // The stub answers with body {eventOid: ev1, oid: s1, directive: external_view_form,
        // token: null}. The posted form data leaves out the null token.
        assertEquals("${api.baseUrl}/form eventOid=ev1&oid=s1&directive=external_view_form", posted(activity))
    }

    @Test
    fun theDetailPageOpensUnlessEveryConditionOfTheFormHolds() {
        val detail = "nx://detail?tableName=schedule_items&oid=s1"
        // Each build below breaks one more condition: first no type, then an event of type POLL,
        // then no active network, then the flag turned off. Every one gives the detail URL.
        assertEquals(detail, build(type = null).dataString)
        assertEquals(detail, build(Event("ev1", null, "POLL")).dataString)
        val network = ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)
        shadowOf(network as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(detail, build().dataString)
        ApplicationSettings.prefs.edit().putBoolean("feature.core_appt_detail_view", false).commit()
        assertEquals(detail, build().dataString)
    }

    @Test
    fun withoutAnEventNothingIsFetchedAndAFailedCallGoesBack() {
        val idle = start(build(null))
        assertFalse(idle.isFinishing)
        assertNull(posted(idle))

        // Under the /missing prefix the request path no longer matches the stub's six-part form
        // path, so the stub answers 404. The activity must then finish without posting.
        ApplicationSettings.prefs.edit().putString("api_base_url", api.baseUrl + "/missing").commit()
        val failed = start()
        waitFor { failed.isFinishing }
        assertNull(posted(failed))
    }

    private fun done(url: String): Int? {
        val activity = start().also { waitFor { posted(it) != null } }
        // Calls shouldOverrideUrlLoading on the activity's own client. A URL the client does not
        // take returns null before the wait for finishing.
        val intercepted = shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, url)
        if (!intercepted) return null
        waitFor { activity.isFinishing }
        return shadowOf(activity).resultCode
    }

    /**
     * Reads the state of the first schedule row. It gives "removed" when the table has no rows.
     */
    private fun state() = ApplicationDelegate.database.rawQuery("SELECT state FROM schedule_items", null)
        .use { if (it.moveToFirst()) it.getString(0) else "removed" }

    @Test
    fun doneUrlsUpdateTheScheduleSetTheResultAndFinish() {
        // Each done call starts a new activity on s1, so results do not carry over from one call
        // to the next.
        assertEquals(Activity.RESULT_OK, done("nx://done/succeeded?action=accept"))
        waitFor { state() == "ACCEPTED" }
        assertEquals(Activity.RESULT_OK, done("nx://done/succeeded?action=update"))
        assertEquals("Your appointment update is pending.", ShadowToast.getTextOfLatestToast())
        // A failed form ends with RESULT_FIRST_USER, which keeps it apart from a cancel
        // (RESULT_CANCELED).
        assertEquals(Activity.RESULT_FIRST_USER, done("nx://done/failed"))
        assertEquals(Activity.RESULT_CANCELED, done("nx://done/cancelled"))
        assertNull(done("nx://elsewhere"))
        // Decline comes last: it deletes the row, so state() reads "removed" from then on.
        assertEquals(Activity.RESULT_OK, done("nx://done/succeeded?action=decline"))
        waitFor { state() == "removed" }
    }
}
