// Stand-in for the web APIs the plug-in's clients call (Sentry's, the cloud's): the plumbing both
// replacement servers share, an HTTP server on 127.0.0.1 that answers bearer-token requests with JSON.
package sentry

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * [data] holds `token`, the bearer token it accepts. A request without it gets 401 with `{errorKey: refused}`,
 * one that [answer] has nothing for (null) gets 404 with `{errorKey: missing}`.
 */
abstract class ReplacementServer(
    protected val data: JsonObject,
    private val errorKey: String,
    private val refused: String,
    private val missing: String,
) {
    private val server = HttpServer.create()

    protected abstract fun answer(exchange: HttpExchange): JsonElement?

    /** Serves on [port] of 127.0.0.1 (0: any free port) and returns the port. */
    fun start(port: Int = 0): Int {
        server.bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/") { exchange ->
            try {
                val (status, body) = when {
                    exchange.requestHeaders.getFirst("Authorization") != "Bearer ${data["token"].asString}" -> 401 to error(refused)
                    else -> answer(exchange)?.let { 200 to it } ?: (404 to error(missing))
                }
                val bytes = body.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)

    private fun error(message: String) = JsonObject().apply { addProperty(errorKey, message) }
}

/** `<data.json> [port]`: serves the file's data with the [server] it is read into until the process is stopped. */
fun serve(args: Array<String>, name: String, server: (JsonObject) -> ReplacementServer) {
    if (args.isEmpty()) {
        println("usage: <data.json> [port]")
        return
    }
    val port = server(JsonParser.parseString(File(args[0]).readText()).asJsonObject).start(args.getOrNull(1)?.toInt() ?: 0)
    println("$name replacement serving ${args[0]} on http://127.0.0.1:$port (stop with Ctrl+C)")
}
