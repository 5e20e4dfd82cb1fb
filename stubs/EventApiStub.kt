/*
 * Stand-in for the event API, a server that cannot be had here. On 127.0.0.1 and a free port it
 * answers, from what the request carries:
 *   GET /events/<event oid>/schedule_items/<oid>/form?directive=<directive>
 *     {"url": "<its own /form>", "body": {"eventOid", "oid", "directive", "token": null}}
 *   /form: a page with links to the form's nx://done outcomes
 * and anything else with 404 and an error. The start and the tests set the app's api_base_url to baseUrl.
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
            val uri = exchange.requestURI
            val path = uri.path.split("/")
            val directive = uri.query?.removePrefix("directive=")
            val (status, answer) = when {
                path.size == 6 && path[1] == "events" && path[3] == "schedule_items" && path[5] == "form" &&
                    directive != null -> 200 to JSONObject()
                    .put("url", "$baseUrl/form")
                    .put("body", JSONObject().put("eventOid", path[2]).put("oid", path[4])
                        .put("directive", directive).put("token", JSONObject.NULL))
                    .toString()
                uri.path == "/form" -> 200 to FORM
                else -> 404 to JSONObject().put("error", "No such endpoint: ${exchange.requestMethod} $uri").toString()
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        private const val FORM = "<a href='nx://done/succeeded?action=accept'>Accept</a> " +
            "<a href='nx://done/succeeded?action=decline'>Decline</a> <a href='nx://done/cancelled'>Cancel</a>"
    }
}
