package com.pelnenix.bearing.net.httpclient

import org.json.JSONObject

/** A finished HTTP call; statusCode 0 when no answer came. */
open class HttpResult(val statusCode: Int, val body: String?)

class JsonHttpResult(statusCode: Int, body: String?) : HttpResult(statusCode, body) {
    val json: JSONObject? = runCatching { JSONObject(body.orEmpty()) }.getOrNull()
}
