package com.selvotec.plugin.common.composer

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.clearFileName

/**
 * Example composer.json content:
 * ...
 *   "require": {
 *     "ext-json": "*",
 *     "php": "^7.1"
 *   },
 *   "require-dev": {
 *     "laravel/dusk": "^6.0",
 *     "barryvdh/laravel-ide-helper": "^2.7",
 *     "spatie/laravel-ignition": "^1.0",
 *     "sven/artisan-view": "^3.6"
 *   },
 * ...
 */

private val requireProperties = setOf("require", "require-dev")
/**
 * Matches every character except digits and the dot.
 */
private val noNumberAndDot = "[^0-9.]".toRegex()
private val whiteSpace = "\\s+".toRegex()
private val autoloadProperties = setOf("autoload", "autoload-dev")

/**
 * A constraint that is not a JSON string is skipped; when a package is in both "require" and
 * "require-dev", the later entry wins.
 */
fun getAllPackagesInstalled(composerFile: VirtualFile): Map<String, Int> = composerFile.getRootProperties(requireProperties)?.mapNotNull { (name, json) -> (json as? JsonPrimitive)?.asString?.let { name to it } }?.associate { (name, version) -> name.lowercase() to getVersionNumber(version) }.orEmpty()

/**
 * Falls back to "vendor" when the file is null, unreadable or has no "config.vendor-dir".
 */
fun VirtualFile?.getVendorPath(): String = this?.getRootProperties(setOf("config"))?.firstOrNull { (name, _) -> name == "vendor-dir" }?.second?.asString?.clearFileName() ?: "vendor"

/**
 * composer.lock: name and version of every entry in "packages" and "packages-dev"
 */
fun getAllPackagesInstalledFromLock(composerLockFile: VirtualFile): Map<String, Int> = try { JsonParser.parseString(String(composerLockFile.contentsToByteArray())).asJsonObject?.run {
    // Any malformed entry throws and is caught below, so the whole result becomes empty rather
    // than partial.
    listOf("packages", "packages-dev").flatMap { key -> if (has(key)) get(key).asJsonArray else emptyList<JsonElement>() }.mapNotNull { json ->
        val name = json.asJsonObject?.get("name")?.asString
        val versionString = json.asJsonObject?.get("version")?.asString
        if (name != null && versionString != null) name to getVersionNumber(versionString) else null
    }.toMap()
} ?: emptyMap() } catch (e: Throwable) { emptyMap() }

/**
 * Lowest of the "|"-separated version constraints, as major * 100 + minor
 */
fun getVersionNumber(s: String): Int = s.split('|').minOfOrNull { getOneVersionNumber(it) } ?: Int.MAX_VALUE

/**
 * Takes the lower end of a space-separated range (">=7.1 <8.0" gives 701), then keeps only
 * digits and dots, so "^7.1" gives 701, "~6" gives 600 and "7.4.2" gives 704; patch
 * numbers are dropped. No digits, as in "*" or "dev-master", gives Int.MAX_VALUE.
 */
private fun getOneVersionNumber(s: String): Int = try { noNumberAndDot.replace(s.trim().split(whiteSpace).firstOrNull { part -> part.any { it.isDigit() } } ?: s, "").split(".").filter { it.isNotEmpty() }.map { it.toInt() }.run { if (isEmpty()) Int.MAX_VALUE else if (size == 1) first() * 100 else get(0) * 100 + get(1) } } catch (e: Exception) { Int.MAX_VALUE }

/**
 * Decodes major * 100 + minor, so 701 becomes "7.1"; values of 100000 and more, including the
 * Int.MAX_VALUE marker for unparsable constraints, read as "latest".
 */
fun getVersionString(version: Int): String = when {
    version == 0 -> "N/A"
    version >= 100000 -> "latest"
    else -> "${version / 100}.${version % 100}"
}

/**
 * Example composer.json content:
 * ...
 *   "autoload": {
 *     "psr-4": {
 *       "App\\": "app/",
 *       "Database\\Factories\\": "database/factories/",
 *       "Database\\Seeders\\": "database/seeders/"
 *     },
 *   },
 *   "autoload-dev": {
 *     "classmap": [
 *       "tests/TestCase.php"
 *     ],
 *     "psr-4": {
 *       "Tests\\": "tests/"
 *     }
 *   },
 * ...
 */
fun getAllPsrRoots(composerFile: VirtualFile): Map<String, String> = composerFile.getRootProperties(autoloadProperties)?.filter { (name, _) -> name == "psr-4" }?.mapNotNull { (_, json) -> json.asJsonObject }?.flatMap { it.entrySet() }?.filter { (_, json) -> json is JsonPrimitive }?.associate { (namespace, json) -> json.asString.changeAllDelimitersTo('/').clearFileName() to namespace.getNormalizedNamespace() }.orEmpty()

fun Map<String, String>.getPsrNamespaceForPath(path: String): String? = path.clearFileName().replace('\\', '/').let { path ->
    path.split("/").map { listOf(it) }.reduce { a, p -> a + p.map { a.last() + "/" + it } }.let {
        (it.reversed() + "").firstOrNull { key -> containsKey(key) }?.let { key ->
            get(key) + path.removePrefix(key).replace('/', '\\').getNormalizedNamespace()
        }
    }
}

/**
 * For a file the last segment is dropped, so the namespace is that of its containing directory.
 */
fun LaravelIdeaSettings.getPsr4Namespace(filePath: String, isDirectory: Boolean = false): String? = if (filePath.isEmpty()) null else filePath.changeAllDelimitersTo('/').split('/').let { listOf("") + (if (!isDirectory) it.dropLast(1) else it) }.let { path ->
    val dirPath = path.joinToString("/")
    // Walks from the deepest ancestor directory up, so the nearest composer.json wins; the leading
    // "" lets "/composer.json" at the root be tried last.
    path.map { listOf(it) }.reduce { a, p -> a + p.map { a.last() + "/" + it } }.reversed().mapNotNull { part ->
        getProjectFile("$part/composer.json")?.let { composerFile ->
            getAllPsrRoots(composerFile).getPsrNamespaceForPath(dirPath.removePrefix(part))
        }
    }.firstOrNull()
}

/**
 * composer.json
 * Returns null if the file can't be read as a JSON object
 */
fun VirtualFile.getRootPropertyValues(names: Set<String>): Map<String, String>? = try { JsonParser.parseString(String(contentsToByteArray())).asJsonObject?.entrySet()?.filter { names.contains(it.key) }?.associate { (k, v) -> k to v.asString } } catch (e: Throwable) { null }

/**
 * composer.json
 * Returns null if the file can't be read as a JSON object
 */
private fun VirtualFile.getRootProperties(propertyNames: Set<String>): List<Pair<String, JsonElement>>? = try { JsonParser.parseString(String(contentsToByteArray())).asJsonObject?.let { propertyNames.flatMap { propertyName -> it.getAsJsonObject(propertyName)?.entrySet()?.map { it.key to it.value } ?: emptyList() } } } catch (e: Throwable) { null }

/**
 * package.json: names of all dependencies and devDependencies
 */
fun getAllJsPackagesInstalled(packageJsonFile: VirtualFile): Set<String> = packageJsonFile.getRootProperties(setOf("dependencies", "devDependencies"))?.map { (name, _) -> name }?.toSet().orEmpty()

/** The project folder of [namespace] by composer.json's PSR-4 root with the longest namespace that holds it: `app/View/Components` for `\App\View\Components`. */
fun LaravelIdeaSettings.getPsr4Folder(namespace: String): String? {
    val composerJson = getProjectFile("composer.json") ?: return null
    val (path, root) = getAllPsrRoots(composerJson).entries
        .filter { namespace == it.value || namespace.startsWith(it.value + "\\") }
        .maxByOrNull { it.value.length } ?: return null
    return (path + "/" + namespace.removePrefix(root).replace('\\', '/')).trim('/')
}
