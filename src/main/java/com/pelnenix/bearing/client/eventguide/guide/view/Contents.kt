/*
 * Turns guide card contents into views. BaseContent inflates a layout and binds each variable to
 * the view's R.id.text, or to R.id.button for button models, choosing by the value's type. The
 * list and grid subclasses inflate the same layout once per item, with that item bound to a single
 * variable id. Variable 41 always sets the text from toString. Any other id is dispatched on the
 * value's class, and a value of an unlisted class binds nothing.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel

/** Variable 41 of a layout holds a text, 47 a view model. */
const val TEXT_VARIABLE = 41

/**
 * variables maps variable ids to the values applied to the one view that createView inflates.
 */
open class BaseContent(val layout: Int, private val variables: Map<Int, Any?>) {

    constructor(layout: Int, variableId: Int, value: Any?) : this(layout, mapOf(variableId to value))

    open fun createView(parent: ViewGroup): View = inflate(parent, variables)

    protected fun inflate(parent: ViewGroup, values: Map<Int, Any?>): View {
        // attachToRoot is false because callers add the view themselves; the parent only supplies
        // the layout params.
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        values.forEach { (variableId, value) -> bind(view, variableId, value) }
        return view
    }

    private fun bind(view: View, variableId: Int, value: Any?) {
        // If a layout lacks R.id.text, text is null and every text assignment below is skipped.
        val text = view.findViewById<TextView>(R.id.text)
        if (variableId == TEXT_VARIABLE) {
            // A null value clears the text, because null?.toString() is null.
            text?.text = value?.toString()
            return
        }
        // MapActionViewModel and PollActionViewModel match the ScheduleActionViewModel branch as
        // its subclasses; null matches no branch.
        when (value) {
            is ScheduleViewModel -> {
                text?.text = value.text
                view.setOnClickListener(value::onClick)
                // Only the bottom padding is zeroed; the other three sides keep their inflated
                // values.
                if (!value.bottomPadding) view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
            }
            is ScheduleActionViewModel -> {
                text?.text = value.text
                view.setOnClickListener(value::onClick)
            }
            is SimpleTextActionViewModel -> {
                text?.text = value.text
                view.setOnClickListener(value.action)
            }
            is SimpleTextButtonViewModel -> {
                text?.text = value.text
                view.findViewById<Button>(R.id.button)?.apply {
                    this.text = value.actionText
                    setOnClickListener(value.action)
                }
            }
            is SpeakerViewModel -> text?.text = value.text
            is SponsorViewModel -> text?.text = value.name
        }
    }
}

/**
 * Stacks one inflated row per item, each bound to variableId; an empty items list gives an empty
 * LinearLayout.
 */
class VerticalListContent(
    layout: Int,
    private val variableId: Int,
    private val items: List<Any?>,
    private val dividers: Boolean = true
) : BaseContent(layout, emptyMap()) {

    override fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        if (dividers) {
            // A 1x1 light-gray drawable draws one-pixel lines, and SHOW_DIVIDER_MIDDLE puts them
            // only between rows, never above the first or below the last.
            dividerDrawable = GradientDrawable().apply {
                setSize(1, 1)
                setColor(Color.LTGRAY)
            }
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        }
        // Each row is inflated against this LinearLayout so that its layout params suit it.
        items.forEach { addView(inflate(this, mapOf(variableId to it))) }
    }
}

class HorizontalListContent(layout: Int, private val variableId: Int, private val items: List<Any?>) :
    BaseContent(layout, emptyMap()) {

    /**
     * Items sit side by side in one row (a LinearLayout is horizontal by default), and the row
     * scrolls sideways.
     */
    override fun createView(parent: ViewGroup): View = HorizontalScrollView(parent.context).apply {
        val row = LinearLayout(context)
        items.forEach { row.addView(inflate(row, mapOf(variableId to it))) }
        addView(row)
    }
}

class GridContent(layout: Int, private val variableId: Int, private val items: List<Any?>, private val columns: Int) :
    BaseContent(layout, emptyMap()) {

    override fun createView(parent: ViewGroup): View = GridLayout(parent.context).apply {
        columnCount = columns
        items.forEach {
            // Sponsors may span several columns; all other items take one. With columns = 3 and
            // spans 2, 1, 1, the first sponsor fills two columns and the second the third, and the
            // next item starts a new row. Weight 1f shares spare width among the columns.
            val span = (it as? SponsorViewModel)?.gridColumnSpan ?: 1
            val column = GridLayout.spec(GridLayout.UNDEFINED, span, 1f)
            addView(inflate(this, mapOf(variableId to it)), GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), column))
        }
    }
}
