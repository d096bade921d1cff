/*
 * Maps the completion kind named in a CompletionsModel to the registrar that serves it, and
 * returns null for kinds it does not know. Most kinds wrap an existing completion or references
 * provider. ReadyInstanceStringCompletionFactory or ReadyInstanceStringReferencesFactory holds an
 * instance that is already built, while StringCompletionFactory.make is given the provider type as
 * a type argument. Kinds that need their own handling get a dedicated registrar class with no
 * arguments. The project parameter is not read by this mapping.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.intellij.openapi.project.Project
import com.selvotec.plugin.authorization.GateNamesCompletion
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.ClassFieldsCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.ConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceReferencesRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.DirectoryFilesCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.EloquentFieldsCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.StaticStringsCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.TranslationCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.ViewNameCompletionRegistrar
import com.selvotec.plugin.files.AssetCompletion
import com.selvotec.plugin.files.ModuleNameCompletion
import com.selvotec.plugin.misc.console.completions.ConsoleCommandSignatureCompletion
import com.selvotec.plugin.packages.inertia.InertiaPagesCompletion
import com.selvotec.plugin.routing.completions.ActionMethodCompletion
import com.selvotec.plugin.routing.completions.MiddlewareCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.selvotec.plugin.validation.MultipleValidationRuleReferences
import com.selvotec.plugin.validation.SingleValidationRuleReferences

/**
 * Each call builds new provider and registrar objects. The one exception is routeName, which
 * passes the existing RouteNamesCompletion.INSTANCE instead of creating a new one.
 */
class StandardCustomConfigCompletionContributor : CustomConfigCompletionContributor {

    /**
     * Callers must handle a null result, which means the model's complete value is not one of the
     * kinds listed here.
     */
    override fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>? {
        // Matching uses the exact string, including case. "policy", "gate" and "authRule" all
        // resolve to the same GateNamesCompletion wrapper. validationRule and validationRules are
        // separate kinds that use single-rule and multiple-rule references providers. A misspelled
        // or unsupported value falls through to else and returns null, so no registrar is produced
        // for that model.
        return when (model.complete) {
            "artisanCommandName" ->
                CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ConsoleCommandSignatureCompletion()))

            "staticStrings" -> StaticStringsCompletionRegistrar()
            "classFields" -> ClassFieldsCompletionRegistrar()

            "policy", "gate", "authRule" ->
                CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(GateNamesCompletion()))

            "translationKey" -> TranslationCompletionRegistrar()

            "moduleName" ->
                CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ModuleNameCompletion()))

            "configKey" -> ConfigCompletionRegistrar()
            "validationRule" ->
                CustomConfigInstanceReferencesRegistrar(
                    ReadyInstanceStringReferencesFactory(
                        SingleValidationRuleReferences()
                    )
                )

            "validationRules" ->
                CustomConfigInstanceReferencesRegistrar(
                    ReadyInstanceStringReferencesFactory(
                        MultipleValidationRuleReferences()
                    )
                )

            "eloquentCasts" -> CustomConfigInstanceReferencesRegistrar(StringCompletionFactory.make<EloquentCastsReferences>())
            "eloquentFields" -> EloquentFieldsCompletionRegistrar()

            "routeName" ->
                CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(RouteNamesCompletion.INSTANCE))

            "artisanCommandParameter" -> CustomConfigInstanceCompletionRegistrar(StringCompletionFactory.make<ArtisanCommandParameterCompletion>())

            "viewName" -> ViewNameCompletionRegistrar()
            "directoryFiles" -> DirectoryFilesCompletionRegistrar()
            "assetPath" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(AssetCompletion()))
            "routeAction" ->
                CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ActionMethodCompletion()))

            "routeMiddleware" ->
                CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(MiddlewareCompletion()))

            "inertiaPage" ->
                CustomConfigInstanceCompletionRegistrar(
                    ReadyInstanceStringCompletionFactory(InertiaPagesCompletion())
                )

            else -> null
        }
    }

}
