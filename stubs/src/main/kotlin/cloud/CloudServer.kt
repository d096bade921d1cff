// Stand-in for the vendor's cloud API: a local server on 127.0.0.1 that answers the database
// clusters call (`GET /databases`) with the clusters of a JSON file.
package cloud

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import sentry.ReplacementServer
import sentry.serve

/** [data] holds `token` (the bearer token it accepts) and `databases`, the answer to the clusters call. */
class CloudServer(data: JsonObject) : ReplacementServer(data, "message", "Unauthenticated.", "Not found.") {
    override fun answer(exchange: HttpExchange) = data["databases"].takeIf { exchange.requestURI.path.trimEnd('/') == "/databases" }
}

/** `<data.json> [port]`: serves the file's clusters until the process is stopped. */
fun main(args: Array<String>) = serve(args, "Cloud API", ::CloudServer)
