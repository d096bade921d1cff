package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class SentryApiException(message: String) : Exception(message)

/**
 * Gson fills these without Kotlin's null checks, so a field missing from the answer is null
 * despite its type.
 */
data class SentryOrganizationDto(val slug: String, val name: String)

data class SentryProjectDto(val id: String, val slug: String, val name: String)

data class SentryEventDto(
    val title: String,
    val dateCreated: String,
    val level: String?,
    val entries: List<SentryEntryDto>,
    val user: SentryUserDto?,
    val contexts: JsonElement,
)

/** One part of an event; [type] tells how to read [data] ("exception", "message", ...). */
data class SentryEntryDto(val type: String, val data: JsonElement)

data class SentryUserDto(val geo: SentryGeoDto?)

data class SentryGeoDto(val countryCode: String?, val region: String?, val city: String?)

/**
 * Reads Sentry's web API (`<base URL>/api/0/...`) with a bearer token. Issues and events come from
 * the organisation and project in [configuration]; any failure (no connection, an answer other than
 * 200, a body that is not the expected JSON) is a [SentryApiException] with a message for the user.
 */
class SentryApiClient(
    private val configuration: SentrySettingsState,
    baseUrl: String,
    private val token: String,
) {
    /**
     * A base ending in '/' still gives a single slash before api/0.
     */
    private val apiUrl = baseUrl.trimEnd('/') + "/api/0"
    /**
     * Ten seconds to connect; each request also has 30 seconds for its answer.
     */
    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
    private val gson = Gson()

    fun fetchOrganizations(): List<SentryOrganizationDto> = get("/organizations/")

    fun fetchProjects(organizationSlug: String): List<SentryProjectDto> =
        get("/organizations/${organizationSlug.encoded()}/projects/")

    fun fetchIssues(): List<SentryIssueDto> =
        get("/projects/${configuration.organizationSlug.encoded()}/${configuration.projectId.encoded()}/issues/")

    /** `full=true` makes the list carry each event's entries, as the latest event has them. */
    fun fetchEvents(issueId: String): List<SentryEventDto> =
        get("/organizations/${configuration.organizationSlug.encoded()}/issues/${issueId.encoded()}/events/?full=true")

    fun fetchLatestEvent(issueId: String): SentryEventDto =
        get("/organizations/${configuration.organizationSlug.encoded()}/issues/${issueId.encoded()}/events/latest/")

    /**
     * Reified so the TypeToken keeps the full type, e.g. List<SentryProjectDto>; an erased type
     * would give Gson's own maps.
     */
    private inline fun <reified T> get(path: String): T {
        val request = HttpRequest.newBuilder(URI(apiUrl + path))
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .timeout(Duration.ofSeconds(30))
            .GET()
            .build()
        val response = try {
            http.send(request, HttpResponse.BodyHandlers.ofString())
        } catch (e: IOException) {
            // Only IOException, timeouts included, becomes a SentryApiException here.
            throw SentryApiException("Cannot reach $apiUrl: ${e.message ?: e.javaClass.simpleName}")
        }
        if (response.statusCode() != 200) {
            // The body is cut to 200 characters to keep the message short.
            throw SentryApiException("Sentry answered ${response.statusCode()} to $path: ${response.body().take(200)}")
        }
        return try {
            // Gson returns null for an empty body.
            gson.fromJson<T>(response.body(), object : TypeToken<T>() {}.type)
                ?: throw SentryApiException("Sentry answered $path with an empty body")
        } catch (e: JsonParseException) {
            throw SentryApiException("Sentry answered $path with unexpected JSON: ${e.message}")
        }
    }

    /**
     * URLEncoder writes a space as '+', which a path reads as a plus, so "my org" becomes
     * "my%20org".
     */
    private fun String.encoded(): String = URLEncoder.encode(this, Charsets.UTF_8).replace("+", "%20")
}
