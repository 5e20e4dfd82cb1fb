package com.pelnenix.bearing.client.account

import android.content.Context
import android.net.Uri
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/** Sign-in itself is a service outside this app: the login page only receives the return URL. */
object AuthenticationHelper {

    fun isAuthenticated() = !User.getInstance().ident.isNullOrEmpty()

    fun redirectToLoginPage(context: Context, returnUrl: String) {
        val loginUrl = Uri.parse("nx://login").buildUpon().appendQueryParameter("returnUrl", returnUrl).toString()
        context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(context, loginUrl))
    }
}
