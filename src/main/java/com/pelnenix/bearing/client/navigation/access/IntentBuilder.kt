/*
 * Builds a VIEW intent for a URL, limited to this app's package.
 */
package com.pelnenix.bearing.client.navigation.access

import android.content.Context
import android.content.Intent
import android.net.Uri

class IntentBuilder {
    fun buildBaseActivityIntentFromNxUrl(context: Context, url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
}
