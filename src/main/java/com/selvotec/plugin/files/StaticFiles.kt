/*
 * Supplies one shared completion provider for string literals passed to asset and path helper
 * functions. Each CompletionPair couples a condition, built from an argument position and one or
 * more function names, with the StringCompletion that suggests values for that argument, and
 * StringInParameterListCompletion receives the whole ordered list.
 */
package com.selvotec.plugin.files

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.files.manifestFileValues.MixCompletion
import com.selvotec.plugin.files.path.LaravelPathCompletion
import com.lorlalin.plugin_pack.linkedListOf

object StaticFiles {
    /**
     * module_path appears twice, with positions 1 and 2, so its two arguments get separate
     * providers. app_path and config_path pass a lambda that reads the directory from it.state,
     * while the other path helpers pass a fixed folder name.
     */
    val completion = StringInParameterListCompletion<StringCompletion>(
        linkedListOf(
            CompletionPair(functionParameterCondition(1, "mix"), MixCompletion()),
            CompletionPair(
                functionParameterCondition(1, "asset", "secure_asset", "secureAsset"),
                AssetCompletion()
            ),
            CompletionPair(functionParameterCondition(1, "module_path"), ModuleNameCompletion()),
            CompletionPair(functionParameterCondition(2, "module_path"), ModulePathCompletion()),
            CompletionPair(functionParameterCondition(1, "base_path"), LaravelPathCompletion("")),
            CompletionPair(functionParameterCondition(1, "app_path"), LaravelPathCompletion({ listOf(it.state.appDirectory) })),
            CompletionPair(functionParameterCondition(1, "config_path"), LaravelPathCompletion({ listOf(it.state.configDirectory) })),
            CompletionPair(functionParameterCondition(1, "database_path"), LaravelPathCompletion("database")),
            CompletionPair(functionParameterCondition(1, "public_path"), LaravelPublicCompletion()),
            CompletionPair(functionParameterCondition(1, "storage_path"), LaravelPathCompletion("storage")),
            CompletionPair(functionParameterCondition(1, "resource_path"), LaravelPathCompletion("resources")),
            CompletionPair(functionParameterCondition(1, "lang_path"), LaravelLangPathCompletion()),
            CompletionPair(functionParameterCondition(1, "workbench_path"), LaravelPathCompletion("workbench"))
        )
    )
}
