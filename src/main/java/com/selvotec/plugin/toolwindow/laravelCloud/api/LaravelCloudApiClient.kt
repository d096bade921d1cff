/*
 * Fetches the account's database clusters from the cloud API with a bearer token and turns each
 * into a DatabaseConnectionConfig. The address is read from LaravelCloudSettings.apiUrl on every
 * call, so a changed system property takes effect on the next fetch.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.api

import com.google.gson.JsonParser
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Reads the cloud API (`<API URL>/databases`) with the user's bearer [token]. */
class LaravelCloudApiClient(private val token: String) {
    /**
     * The account's database clusters as connections: each `data[].attributes` gives `name`, `type`
     * (its engine, e.g. `mysql_8` or `postgres_16`) and `connection` (`hostname`, `port`, `username`).
     */
    fun fetchDatabaseClusters(): List<DatabaseConnectionConfig> {
        // trimEnd keeps an address that ends in a slash from producing a double slash before
        // databases.
        val request = HttpRequest.newBuilder(URI(LaravelCloudSettings.apiUrl.trimEnd('/') + "/databases"))
            .header("Authorization", "Bearer $token").header("Accept", "application/json").GET().build()
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        // Any status but 200, other 2xx codes included, is an IOException with the code, so
        // callers catch one exception type for HTTP and connection failures alike.
        if (response.statusCode() != 200) throw IOException("The cloud API answered ${response.statusCode()}")
        return JsonParser.parseString(response.body()).asJsonObject.getAsJsonArray("data").map {
            val attributes = it.asJsonObject.getAsJsonObject("attributes")
            // JsonObject.get returns null for a missing key: the ?. lets a missing username
            // through as null, while a missing name, type, hostname or port ends the call with an
            // exception.
            val connection = attributes.getAsJsonObject("connection")
            val type = attributes["type"].asString
            // The type becomes the driver name: postgres_16 gives pgsql, mysql_8 gives mysql (the
            // text before the first underscore), and a type without an underscore stays whole.
            DatabaseConnectionConfig(
                attributes["name"].asString, if (type.startsWith("postgres")) "pgsql" else type.substringBefore('_'),
                connection["hostname"].asString, connection["port"].asString, null, connection["username"]?.asString,
            )
        }
    }
}
