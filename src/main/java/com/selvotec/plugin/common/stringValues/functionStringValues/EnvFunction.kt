/*
 * Turns a call to an env-style function into a string value by resolving its first argument to a
 * key and looking that key up in the project's .env file. The found value carries the .env file as
 * a dependency. The file is parsed with DotEnvParser into a key-to-value map, which is stored on
 * the virtual file under CACHE_KEY so later lookups reuse it. When no .env file is found, the
 * second argument is resolved instead.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCachedValue
import com.intellij.openapi.vfs.VirtualFileUtil
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.docker.DotEnvParser

class EnvFunction : FunctionStringValue {
    override fun get(
        function: FunctionReference,
        resolver: StringValueResolver,
        depth: Int
    ): StringValue? {
        val parametersAmount = function.parameters.size
        // A call with no arguments has no key to look up, so nothing is resolved.
        if (parametersAmount <= 0) return null
        // The key is resolved one level deeper so nested resolution stays bounded; a key that
        // cannot be resolved to a string ends the lookup with null.
        val key = resolver.recursiveGet(function.parameters[0], depth + 1) ?: return null
        val settings = LaravelIdeaSettings.getInstance(function.project)
        // The .env location comes from plugin settings; getProjectFile yields null when that file
        // does not exist in the project.
        val envFile  = settings.getProjectFile(settings.state.dotEnvFileLocation)
        val envValue = if (envFile != null) {
            if (parametersAmount > 1) {
                // A key found in the .env file wins over the default; the second argument is
                // resolved only when the key is missing, and still depends on the .env file.
                getEnvValue(envFile, key.value)
                    ?: resolver.recursiveGet(function.parameters[1], depth + 1)?.addDeps(listOf(envFile))
            } else {
                getEnvValue(envFile, key.value)
            }
        } else {
            // With no .env file, only the second argument can give a value, and the result has no
            // file dependency.
            resolver.recursiveGet(function.getParameter(1), depth + 1)
        } ?: return null

        // The key's own dependencies are merged in, so a change in the files the key came from
        // also invalidates the result.
        return envValue.addDeps(key.dependencies)
    }

    /**
     * Looks up the .env file from settings first; a missing file gives null, as does a missing
     * key.
     */
    fun getEnvValue(settings: LaravelIdeaSettings, key: String): StringValue? {
        val envFile = settings.getProjectFile(settings.state.dotEnvFileLocation) ?: return null
        return getEnvValue(envFile, key)
    }

    fun getEnvValue(envFile: VirtualFile, key: String): StringValue? {
        // File content that is null is treated as an empty map, so every key is then missing.
        val value = VirtualFileUtil.getCachedValue(
            envFile,
            CACHE_KEY, true, { true },
            { _, data -> if (data != null) DotEnvParser.parse(data.toString()) else mapOf<String, String>() }
        )[key]
        if (value != null) {
            return StringValue(value, listOf(envFile))
        }
        return null
    }

    companion object {
        val INSTANCE = EnvFunction()

        /**
         * The key identifies the parsed map stored on the .env virtual file.
         */
        private val CACHE_KEY = Key<VirtualFileCachedValue<Map<String, String>>>("selvotec.dot_env_file_keys")
    }
}
