package com.pelnenix.bearing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnenix.bearing.client.eventguide.guide.GuideActivity
import com.pelnenix.bearing.stubs.SampleEvent
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Selects event ev1 (time zone UTC) with the features, logged in as the user unless it is empty. */
fun selectEvent(features: String = "POLL,APPOINTMENTS", user: String = "u1", apiBaseUrl: String = "") =
    SampleEvent.load(JSONObject("""{"app": {"selected_event": "ev1", "user_ident": "$user"},
        "events": [{"oid": "ev1", "time_zone": "UTC", "features": "$features"}]}"""), apiBaseUrl)

/** Inserts a row given as "column=value" pairs; "now+N" is now plus N minutes. */
fun insert(table: String, vararg columns: String) =
    SampleEvent.insert(table, columns.associate { it.substringBefore('=') to it.substringAfter('=') })

fun scheduleItem(oid: String, start: String, end: String, vararg more: String) = insert("schedule_items",
    "oid=$oid", "event_oid=ev1", "user_ident=u1", "name=Item $oid", "start_datetime=$start", "end_datetime=$end", *more)

fun startGuide(): Activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()

/** The texts a card of the guide screen shows, header first; empty when the card is not shown. */
fun Activity.card(cardId: Int): List<String> = findViewById<View>(cardId)?.let(::texts).orEmpty()

fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Clicks the view showing the text and gives the URL of the activity that started, if any. */
fun Activity.click(text: String): String? {
    fun find(view: View): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    find(window.decorView)!!.performClick()
    return shadowOf(this).nextStartedActivity?.dataString
}

fun waitFor(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
