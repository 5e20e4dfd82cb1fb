/*
 * Robolectric test helpers. selectEvent loads a sample event ev1 for user u1 with the chosen
 * features. insert and scheduleItem add rows, and startGuide runs GuideActivity through resume.
 * The Activity helpers read a card's texts, or click a view by its text and return the activity
 * that click started. waitFor idles the main looper until a condition holds.
 */
package com.pelnenix.bearing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnenix.bearing.client.eventguide.guide.GuideActivity
import com.pelnenix.bearing.stubs.SampleEvent
import com.pelnenix.bearing.stubs.texts
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun selectEvent(features: String = "POLL,APPOINTMENTS", apiBaseUrl: String = "") = SampleEvent.load(JSONObject(
    """{"app": {"selected_event": "ev1", "user_ident": "u1"}, "events": [{"oid": "ev1", "time_zone": "UTC", "features": "$features"}]}"""
), apiBaseUrl)

fun insert(table: String, vararg columns: String) =
    SampleEvent.insert(table, columns.associate { it.substringBefore('=') to it.substringAfter('=') })

/**
 * Items default to event ev1 and user u1; extra "column=value" pairs can add or override columns.
 */
fun scheduleItem(oid: String, start: String, end: String, vararg more: String) = insert("schedule_items",
    "oid=$oid", "event_oid=ev1", "user_ident=u1", "name=Item $oid", "start_datetime=$start", "end_datetime=$end", *more)

fun startGuide(): Activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()

/** The card's texts, header first, each row's first line; empty when the card is not shown. */
fun Activity.card(cardId: Int): List<String> = findViewById<View>(cardId)?.let(::texts).orEmpty().map { it.substringBefore(" |") }

fun Activity.click(text: String): Intent? {
    fun find(view: View): View? = when (view) {
        is TextView -> view.takeIf { it.text.startsWith(text) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    // Clicks the first TextView, searched depth first, whose text starts with the given text; no
    // match throws at !!.
    find(window.decorView)!!.performClick()
    return shadowOf(this).nextStartedActivity
}

fun waitFor(done: () -> Boolean) {
    // Up to 300 rounds of about 10 ms each, so roughly three seconds plus looper work before it
    // fails.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
