/*
 * Holds the dynamic configuration that packages, Blade settings, JS settings and custom config
 * write into for a project. init has each enabled package update this object, then BladeSettings,
 * then JsSettings for the js section, then CustomConfig.load. finishSetup must follow init: it
 * finalizes the completion and reference holders and the view config, then updates code
 * generations on the settings.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.extension.customConfig.CustomConfig
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot
import com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig.BladeComponentsFromConfig
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.js.JsSettings
import com.lorlalin.plugin_pack.linkedListOf

class LaravelIdeaDynamicConfig {
    val additionalGates = mutableSetOf<String>()
    val routing = RoutingDynamicConfig()
    /**
     * Completions and references use the same holder type, differing only in the type argument.
     */
    val completion = DynamicConfigStringParameterCompletion<StringCompletion>()

    val references = DynamicConfigStringParameterCompletion<StringReferences>()
    val view = ViewDynamicConfig()

    val bladeComponentRoots = linkedListOf<BladeComponentRoot>()
    val ignoreBladeComponentRoots = mutableSetOf<String>()
    val bladeComponentsFromConfig = linkedListOf<BladeComponentsFromConfig>()
    val bladeComponentsList = mutableListOf<Pair<BladeComponentTag, String>>()
    val bladeComponentPhpNamespaces = mutableListOf<BladePhpNamespaceComponentSource>()

    val bladeDirectives = mutableMapOf<String, BladeInjectionInfo>()
    val bladeIfDirectives = mutableSetOf<String>()
    val bladeScriptDirectives = mutableSetOf<String>()

    val codeGenerations = linkedListOf<CodeGenerationSettings>()

    val database = DatabaseDynamicConfig()
    val helperCode = HelperCodeDynamicConfig()
    val js = JsDynamicConfig()
    val inertia = InertiaDynamicConfig()

    val routingAdditionalMiddleware = mutableSetOf<String>()

    fun init(settings: LaravelIdeaSettings) {
        // Each enabled package receives both the settings and this object and adds its own
        // entries.
        settings.packages.enabledPackages().forEach {
            it.updateDynamicConfig(settings, this)
        }

        // The safe call skips Blade contributions when getInstance returns null for the project.
        BladeSettings.getInstance(settings.project)?.updateDynamicConfig(settings, this)
        // JsSettings gets only the js section, not the whole config.
        JsSettings.getInstance(settings.project)?.fillDynamicConfig(js)
        // Custom config is loaded after every package and Blade update.
        CustomConfig.load(settings, this)
    }

    fun finishSetup(settings: LaravelIdeaSettings) {
        // Each holder checks its own lists, so an empty completion holder does not affect
        // references.
        completion.finishSetup()
        references.finishSetup()
        view.finishSetup()
        settings.updateCodeGenerations()
    }
}
