/*
 * The start: runs the app under Robolectric, its host here, on the sample event of
 * stubs/sample-event.json, with the event API stand-in on a free local port, opens the guide
 * screen (the launcher activity) and prints what it shows, a card after another.
 * Run it with: mvn -B -q test -Dtest=GuideStart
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
            val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
            show(activity.findViewById<View>(android.R.id.content)!!, -3)
        }
    }

    private fun show(view: View, depth: Int) {
        val indent = "  ".repeat(maxOf(depth, 0))
        when (view) {
            is Button -> println("$indent[${view.text}]")
            is TextView -> println(indent + view.text.toString().replace("\n", " | "))
            is ViewGroup -> {
                if (depth == 0) println()
                for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
            }
        }
    }
}
