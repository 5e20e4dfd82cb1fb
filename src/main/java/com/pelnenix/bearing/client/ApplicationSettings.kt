/*
 * Reads app-wide values from the private "settings" preferences file, fetched again on every
 * access through the Application context; a missing key gives null, an empty URL or false.
 */
package com.pelnenix.bearing.client

import android.content.Context
import android.content.SharedPreferences

object ApplicationSettings {

    val prefs: SharedPreferences
        get() = ApplicationDelegate.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    val selectedEventOid: String?
        get() = prefs.getString("selected_event", null)

    val userIdent: String?
        get() = prefs.getString("user_ident", null)

    val apiBaseUrl: String
        get() = prefs.getString("api_base_url", null).orEmpty()

    fun isFeatureEnabled(name: String): Boolean = prefs.getBoolean("feature.$name", false)
}
