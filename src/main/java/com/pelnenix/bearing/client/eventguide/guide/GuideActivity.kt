/*
 * Builds the guide screen in code on every resume. Each id in CARD_IDS is looked up in
 * GuideCardsProvider, cards with no contents are skipped, and the rest become vertical card views
 * in CARD_IDS order inside one scroll view. Each card view takes its card's id, so it can be found
 * by that id afterwards.
 */
package com.pelnenix.bearing.client.eventguide.guide

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.guide.view.GuideCardsProvider
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/** The guide screen: the selected event's cards, built anew each time the screen comes back. */
class GuideActivity : Activity() {

    override fun onResume() {
        super.onResume()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (cardId in CARD_IDS) {
            val card = GuideCardsProvider[cardId]
            // An empty card gets no view at all, so its id is absent from the view tree.
            if (!card.isEmpty) list.addView(cardView(card))
        }
        // Replacing the whole content view leaves no card from an earlier resume on screen.
        setContentView(ScrollView(this).apply { addView(list) })
    }

    private fun cardView(card: GuideCard): View = LinearLayout(this).apply {
        id = card.cardId
        orientation = LinearLayout.VERTICAL
        setPadding(32, 32, 32, 32)
        addView(TextView(context).apply {
            text = card.header
            textSize = 20f
        })
        // Each content inflates its own view, with this card's layout as its parent.
        card.contents.forEach { addView(it.createView(this)) }
        card.footer?.let { footer ->
            addView(TextView(context).apply {
                text = footer
                setTextColor(0xFF1565C0.toInt())
                // The footer is clickable only when the card has a footer action; otherwise it is
                // plain text.
                card.footerAction?.let { action -> setOnClickListener(action) }
            })
        }
    }

    companion object {
        /**
         * The order of this list is the order in which cards appear on screen.
         */
        val CARD_IDS = listOf(
            R.id.up_next_card, R.id.happening_now_card, R.id.featured_sessions_card, R.id.featured_speakers_card,
            R.id.featured_sponsors_card, R.id.build_schedule_card, R.id.event_survey_card, R.id.feature_flags_card, 888
        )
    }
}
