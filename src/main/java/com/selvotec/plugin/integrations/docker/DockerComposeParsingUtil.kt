package com.selvotec.plugin.integrations.docker

import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

/** Reads the services of a compose file: their env files, their environment and the databases among them. */
object DockerComposeParsingUtil {
    /** A database image by a word of its name: driver, port in the container, env keys of database and user (first set wins). */
    private class Image(val word: String, val driver: String, val port: String, val database: String, val user: String)

    /**
     * The first entry whose word the image name contains is taken, so this order decides for a
     * name that holds two of the words.
     */
    private val images = linkedListOf(
        Image("mariadb", "mariadb", "3306", "MARIADB_DATABASE MYSQL_DATABASE", "MARIADB_USER MYSQL_USER"),
        Image("mysql", "mysql", "3306", "MYSQL_DATABASE", "MYSQL_USER"),
        Image("postgres", "pgsql", "5432", "POSTGRES_DB", "POSTGRES_USER"),
    )
    /**
     * Group 1 is a braced name, group 2 its default after `-` or `:-`, and group 3 a bare `$NAME`.
     */
    private val variable = Regex("""\$\{(\w+)(?::?-([^}]*))?}|\$(\w+)""")

    /** Services of a known database image, on localhost at the port published (else its own); database and user from their environment over [env]. */
    fun extractDatabaseServices(file: YAMLFile, env: Map<String, String>): List<DatabaseConnectionConfig> = services(file).mapNotNull { (name, service) ->
        val image = service.getKeyValueByKey("image")?.valueText?.let { fill(it, env) } ?: return@mapNotNull null
        val known = images.firstOrNull { image.contains(it.word) } ?: return@mapNotNull null
        val published = strings(service.getKeyValueByKey("ports")?.value).map { fill(it, env).split(':') }
            .firstOrNull { it.size > 1 && it.last().substringBefore('/') == known.port }?.let { it[it.size - 2] }
        /**
         * The service's own environment wins over [env] on equal keys, because the right map of
         * `+` overrides.
         */
        val serviceEnv = env + environment(service, env)
        /**
         * Keys are tried in turn and an empty value counts as unset, so `MARIADB_DATABASE=` falls
         * through to `MYSQL_DATABASE`.
         */
        val value = { keys: String -> keys.split(' ').firstNotNullOfOrNull { serviceEnv[it]?.ifEmpty { null } } }
        DatabaseConnectionConfig(name, known.driver, "localhost", published ?: known.port, value(known.database), value(known.user))
    }

    /** The `env_file` entries of every service, in order. */
    fun extractEnvFilePaths(file: YAMLFile): List<String> =
        services(file).flatMap { strings(it.second.getKeyValueByKey("env_file")?.value) }.distinct()

    /** The `environment` entries of every service, with [env] filled into them. */
    fun extractAllEnvironmentVars(file: YAMLFile, env: Map<String, String>): Map<String, String> =
        services(file).fold(mapOf()) { all, (_, service) -> all + environment(service, env) }

    /**
     * Only the first YAML document is read, and a service whose value is not a mapping is dropped.
     */
    private fun services(file: YAMLFile): List<Pair<String, YAMLMapping>> =
        ((file.documents.firstOrNull()?.topLevelValue as? YAMLMapping)?.getKeyValueByKey("services")?.value as? YAMLMapping)
            ?.keyValues?.mapNotNull { service -> (service.value as? YAMLMapping)?.let { service.keyText to it } }.orEmpty()

    /** `KEY: value` entries or `KEY=value` items (a bare `KEY` takes the shell's value, unknown here). */
    private fun environment(service: YAMLMapping, env: Map<String, String>): Map<String, String> =
        when (val value = service.getKeyValueByKey("environment")?.value) {
            is YAMLMapping -> value.keyValues.associate { it.keyText to it.valueText }
            else -> strings(value).filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        }.mapValues { fill(it.value, env) }

    /** A scalar as one string, a sequence as its scalars. */
    private fun strings(value: YAMLValue?): List<String> = when (value) {
        is YAMLScalar -> listOf(value.textValue)
        is YAMLSequence -> value.items.mapNotNull { (it.value as? YAMLScalar)?.textValue }
        else -> emptyList()
    }

    /** Compose's `${VAR}`, `${VAR:-default}` and `$VAR`: an unknown variable without a default is empty. */
    private fun fill(text: String, env: Map<String, String>): String = variable.replace(text) {
        val (braced, default, bare) = it.destructured
        // An empty value counts as unset, so both `${X:-d}` and `${X-d}` give d when X is empty.
        // Without a default the result is the empty group.
        env[braced.ifEmpty { bare }]?.takeIf { value -> value.isNotEmpty() } ?: default
    }
}
