package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.ApplicationSettings

/** The logged-in user; ident is null when nobody is logged in. */
class User private constructor() {
    val ident: String?
        get() = ApplicationSettings.userIdent

    companion object {
        private val instance = User()

        fun getInstance() = instance
    }
}
