package com.selvotec.plugin.routing.completions

import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory

/**
 * The keys of an options array. [isKey]: the string is already a key; else it is a value that is
 * being typed as one, and the lookup shows the ` => ` to come.
 */
open class RouteOptionKeysCompletion(keys: List<String>, isKey: Boolean) : StaticStringsCompletion(
    keys, ArrayKeysDuplicateFinder.INSTANCE,
    if (isKey) SimpleLookupElementFactory.INSTANCE else ArrayKeyLookupElementFactory.INSTANCE
)

/** Options of `resource/apiResource/singleton/apiSingleton` (argument 3), as the resource registrar reads them. */
class ResourceCallParameterCompletion(isKey: Boolean) : RouteOptionKeysCompletion(
    listOf("only", "except", "names", "parameters", "as", "middleware", "excluded_middleware", "shallow", "wheres", "trashed", "missing"), isKey
)

/** Attributes of `Route::group([...])`, as the route group merges them. */
class RouteGroupParameterCompletion(isKey: Boolean) : RouteOptionKeysCompletion(
    listOf("prefix", "as", "namespace", "middleware", "excluded_middleware", "domain", "where", "controller", "scope_bindings"), isKey
)

/** Keys of a route's action array: `Route::get(uri, ['as' => …, 'uses' => …])`. */
class RouteGetParameterCompletion(isKey: Boolean) : RouteOptionKeysCompletion(
    listOf("as", "uses", "controller", "middleware", "excluded_middleware", "where", "domain", "prefix", "namespace", "missing"), isKey
)
