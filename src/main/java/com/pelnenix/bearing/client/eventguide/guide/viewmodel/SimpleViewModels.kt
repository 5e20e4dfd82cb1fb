/*
 * Plain display models that BaseContent binds by type; GridContent also reads a sponsor's
 * gridColumnSpan to size its cell.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor
import android.view.View
import com.pelnenix.bearing.client.model.Person
import com.pelnenix.bearing.client.util.db.string

class SimpleTextActionViewModel(val text: String, val action: (View) -> Unit)

class SimpleTextButtonViewModel(var text: String?, var actionText: String?, val action: (View) -> Unit)

class SpeakerViewModel(person: Person) {
    /**
     * A missing name or title is left out, so no blank line appears.
     */
    val text = listOfNotNull(person.name, person.title).joinToString("\n")
}

class SponsorViewModel(cursor: Cursor) {
    val name = cursor.string("organization_name")
    var gridColumnSpan = 1
}
