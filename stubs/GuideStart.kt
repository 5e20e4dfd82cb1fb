/*
 * The start: runs the app under Robolectric, its host here, on stubs/sample-event.json with the event API
 * stand-in, opens the guide screen (the launcher) and prints each card's texts. mvn -B -q test -Dtest=GuideStart
 */
package com.pelnenix.bearing.stubs

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pelnenix.bearing.client.eventguide.guide.GuideActivity
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideStart {

    @Test
    fun start() {
        EventApiStub().use { api ->
            SampleEvent.load(JSONObject(File("stubs/sample-event.json").readText()), api.baseUrl)
            val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
            for (id in GuideActivity.CARD_IDS) {
                guide.findViewById<View>(id)?.let { println(texts(it).joinToString("\n  ", postfix = "\n")) }
            }
        }
    }
}

fun texts(view: View): List<String> = when (view) {
    is Button -> listOf("[${view.text}]")
    is TextView -> listOf(view.text.toString().replace("\n", " | "))
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
