// Stand-in for the vendor's cloud API: a local server on 127.0.0.1 that answers the database
// clusters call (`GET /databases`) with the clusters of a JSON file.
package cloud

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** [data] holds `token` (the bearer token it accepts) and `databases`, the answer to the clusters call. */
class CloudServer(private val data: JsonObject) {
    private val server = HttpServer.create()

    /** Serves on [port] (0: any free one) and returns the port. */
    fun start(port: Int = 0): Int {
        server.bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/") { exchange ->
            val (status, body) = when {
                exchange.requestHeaders.getFirst("Authorization") != "Bearer ${data["token"].asString}" -> 401 to """{"message":"Unauthenticated."}"""
                exchange.requestURI.path.trimEnd('/') == "/databases" -> 200 to data["databases"].toString()
                else -> 404 to """{"message":"Not found."}"""
            }
            exchange.sendResponseHeaders(status, body.toByteArray().size.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)
}

/** `<data.json> [port]`: serves the file's clusters until the process is stopped. */
fun main(args: Array<String>) {
    val port = CloudServer(JsonParser.parseString(File(args[0]).readText()).asJsonObject).start(args.getOrNull(1)?.toInt() ?: 0)
    println("Cloud API replacement serving ${args[0]} on http://127.0.0.1:$port (stop with Ctrl+C)")
}
