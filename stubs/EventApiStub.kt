/*
 * Stand-in for the event API, a server that cannot be had here. On 127.0.0.1, on a free port, it answers
 * GET /events/<event oid>/schedule_items/<oid>/form?directive=<directive> from what the request carries:
 * {"url": "<baseUrl>/form", "body": {"eventOid", "oid", "directive", "token": null}}; anything else, 404.
 */
package com.pelnenix.bearing.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

class EventApiStub : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.split("/")
            val directive = exchange.requestURI.query?.removePrefix("directive=")
            val (status, answer) = if (path.size == 6 && path[1] == "events" && path[3] == "schedule_items" &&
                path[5] == "form" && directive != null
            ) {
                200 to JSONObject().put("url", "$baseUrl/form").put("body", JSONObject().put("eventOid", path[2])
                    .put("oid", path[4]).put("directive", directive).put("token", JSONObject.NULL))
            } else {
                404 to JSONObject().put("error", "No such endpoint: ${exchange.requestMethod} ${exchange.requestURI}")
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
