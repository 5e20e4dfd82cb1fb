/*
 * Reports whether the active network is connected; having no active network counts as offline.
 */
package com.pelnenix.bearing.net

import android.content.Context
import android.net.ConnectivityManager
import com.pelnenix.bearing.client.ApplicationDelegate

object NetworkAvailabilityCheck {
    val isOnline: Boolean
        get() = (ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}
