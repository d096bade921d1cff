// Stand-in for the Sentry web API: a local server on 127.0.0.1 that answers the API paths the
// plug-in's client calls with the organisations, projects, issues and events of a JSON file.
package sentry

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/**
 * [data] holds `token` (the bearer token it accepts) and `organizations[]`, each with `slug`, `name`
 * and `projects[]`; a project has `id`, `slug`, `name` and `issues[]`; an issue has the fields the
 * issue list answers with and `events[]`, each event as the event endpoints answer it.
 */
class SentryServer(data: JsonObject) : ReplacementServer(data, "detail", "Invalid token", "The requested resource does not exist") {
    override fun answer(exchange: HttpExchange): JsonElement? {
        val path = exchange.requestURI.rawPath.removePrefix("/api/0/").trim('/')
            .split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }
        return if (exchange.requestMethod != "GET") null else when (path.size) {
            1 -> organizations().takeIf { path[0] == "organizations" }?.without("projects")
            3 -> organization(path[1])?.takeIf { path[0] == "organizations" && path[2] == "projects" }
                ?.array("projects")?.without("issues")
            4 -> project(path[1], path[2])?.takeIf { path[0] == "projects" && path[3] == "issues" }?.array("issues")?.without("events")
            5 -> issue(path[1], path[3])?.takeIf { path[0] == "organizations" && path[2] == "issues" && path[4] == "events" }
                ?.let { newestFirst(it) }
            6 -> issue(path[1], path[3])?.takeIf { path[0] == "organizations" && path[2] == "issues" && path[4] == "events" && path[5] == "latest" }
                ?.let { newestFirst(it).firstOrNull() }
            else -> null
        }
    }

    private fun organizations(): JsonArray = data.array("organizations")

    private fun organization(slug: String): JsonObject? =
        organizations().objects().firstOrNull { it["slug"].asString == slug }

    private fun project(organizationSlug: String, idOrSlug: String): JsonObject? =
        organization(organizationSlug)?.array("projects")?.objects()
            ?.firstOrNull { it["id"].asString == idOrSlug || it["slug"].asString == idOrSlug }

    private fun issue(organizationSlug: String, id: String): JsonObject? =
        organization(organizationSlug)?.array("projects")?.objects()
            ?.flatMap { it.array("issues").objects() }?.firstOrNull { it["id"].asString == id }

    /** The API lists events newest first; ISO-8601 dates in one zone sort as text. */
    private fun newestFirst(issue: JsonObject): JsonArray = JsonArray().also { list ->
        issue.array("events").objects().sortedByDescending { it["dateCreated"].asString }.forEach(list::add)
    }

    private fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray()

    private fun JsonArray.objects(): List<JsonObject> = map { it.asJsonObject }

    /** The list as the API gives it: each item without its nested list. */
    private fun JsonArray.without(nested: String) = JsonArray().also { list ->
        objects().forEach { list.add(it.deepCopy().apply { remove(nested) }) }
    }
}

/** `<data.json> [port]`: serves the file's data until the process is stopped. */
fun main(args: Array<String>) = serve(args, "Sentry", ::SentryServer)
