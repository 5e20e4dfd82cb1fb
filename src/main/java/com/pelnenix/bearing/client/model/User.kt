/*
 * A single shared user whose ident is read from settings on every access.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.ApplicationSettings

class User private constructor() {
    val ident: String?
        get() = ApplicationSettings.userIdent

    companion object {
        private val instance = User()

        fun getInstance() = instance
    }
}
