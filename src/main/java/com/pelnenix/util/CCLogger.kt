/*
 * Logs an error with the method name before the message, and turns a JSONObject into key and value
 * pairs.
 */
package com.pelnenix.util

import android.util.Log
import org.json.JSONObject

object CCLogger {
    fun error(tag: String, method: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, "$method: $message", throwable)
    }
}

fun JSONObject.asSequence(): Sequence<Pair<String, Any>> = keys().asSequence().map { it to get(it) }
