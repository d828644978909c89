package net.dravonor.maya.traveler

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local HTTP server that a test points the app at (system property anamaya.api.base): [answer]
 * gives the status and body for a request such as "POST /api/v1/auth/login {json body}";
 * [requests] records each request with its Authorization header and body.
 */
class FakeBackend(private val answer: (String) -> Pair<Int, String>) : Closeable {
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val request = "${exchange.requestMethod} ${exchange.requestURI}"
            val body = exchange.requestBody.readBytes().decodeToString()
            requests += "$request ${exchange.requestHeaders.getFirst("Authorization")} $body"
            val (status, text) = answer("$request $body")
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("anamaya.api.base", "http://127.0.0.1:${server.address.port}")
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("anamaya.api.base")
    }

    companion object {
        /** Points the app at a port where nothing listens, as when the backend is down. */
        fun down() {
            System.setProperty("anamaya.api.base", "http://127.0.0.1:9")
        }

        fun events(vararg events: String) = events.joinToString("") { "data: $it\n\n" }
    }
}
