package com.pelnenix.bearing.client.eventguide.guide.util

object ItemsRandomizer {
    /** At most max of the items, picked at random; keepOrder keeps them in the list's order. */
    fun <T> randomize(items: List<T>, max: Int, keepOrder: Boolean = true): List<T> {
        val picked = items.indices.shuffled().take(max)
        return (if (keepOrder) picked.sorted() else picked).map { items[it] }
    }
}
