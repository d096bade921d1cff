/*
 * Gives cached maps from each config key to its value for a PHP config file, in two variants that
 * use separate caches: one skips keys containing dots and one keeps them. The maps are built by
 * AllConfigValuesCacheValueProvider with the matching ConfigKeyCollector and stored per file by
 * PsiElementCache. Keys are resolved with a resolver that leaves out the config function.
 */
package com.selvotec.plugin.config

import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.common.stringValues.DeepStringValueResolver
import com.selvotec.plugin.common.stringValues.getDeepStringFunctions

/**
 * The config function is filtered out, so config() calls inside config files are not resolved as
 * string values by this resolver.
 */
private val configStringValueResolver = DeepStringValueResolver(
    getDeepStringFunctions().filterKeys { it != "config" }
)
/**
 * Each variant has its own cache name, so the maps with and without dotted keys never overwrite
 * each other.
 */
private val configCache = PsiElementCache<Map<String, String>>("selvotec.config_file_values")
private val configCacheKeyWithDots = PsiElementCache<Map<String, String>>("selvotec.config_file_values.with_dots")

fun PhpFile.getAllConfigKeyValues(
    stringValueDepth: Int = 0
): Map<String, String> {
    return getAllConfigKeyValues(this, stringValueDepth, configCache, ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS)
}

fun PhpFile.getAllConfigKeyValuesWithDots(
    stringValueDepth: Int = 0
): Map<String, String> {
    return getAllConfigKeyValues(this, stringValueDepth, configCacheKeyWithDots, ConfigKeyCollector.INSTANCE_WITH_DOT_KEYS)
}

private fun getAllConfigKeyValues(
    file: PhpFile,
    stringValueDepth: Int,
    cache: PsiElementCache<Map<String, String>>,
    collector: ConfigKeyCollector
): Map<String, String> {
    return cache.getCachedValue(
        file,
        AllConfigValuesCacheValueProvider(
            file, collector, stringValueDepth,
        )
    )
}

fun getConfigStringValueResolver() = configStringValueResolver
