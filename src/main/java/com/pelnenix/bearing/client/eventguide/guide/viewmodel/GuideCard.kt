/*
 * Data for one guide card: an id, an optional header, an optional footer with its action, and
 * contents kept in the order they are added. A card with no contents counts as empty.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.client.eventguide.guide.view.BaseContent

class GuideCard(
    val cardId: Int = 0,
    val header: String? = null,
    val footer: String? = null,
    val footerAction: ((View) -> Unit)? = null
) {
    val contents = ArrayList<BaseContent>()

    val isEmpty: Boolean
        get() = contents.isEmpty()

    fun addContent(content: BaseContent) {
        contents.add(content)
    }
}
