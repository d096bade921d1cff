/*
 * Puts a fixed string completion or references provider into the project's dynamic config, at the
 * places a DynamicConfigCompletionRegistrar chooses. The two open classes differ only in the table
 * they fill: one writes to `dynamicConfig.completion`, the other to `dynamicConfig.references`.
 * Each keeps its factory and passes it on unchanged to the registrar. That registrar builds the
 * pair and decides which lists of the table get it. The final subclasses only fix the factory:
 * most wrap an object that already exists, and the view one names its provider class.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.helpers.getPublicFields
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.config.ConfigCompletion
import com.selvotec.plugin.eloquent.completions.EloquentFieldsReferences
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.ReadyInstanceStringCompletionFactory
import com.selvotec.plugin.extension.customConfig.models.completion.ReadyInstanceStringReferencesFactory
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.selvotec.plugin.misc.classFields.ClassDeepFieldsCompletion
import com.selvotec.plugin.translation.Translation
import com.selvotec.plugin.views.ViewsFileNameReferences

/** Adds what [factory] makes to the completion table, at the model's places; the options play no part. */
open class CustomConfigInstanceCompletionRegistrar(private val factory: StringCompletionFactory<out StringCompletion>) :
    CompletionRegistrar<StringCompletion>() {
    /**
     * The model is not read. Which lists of the completion table get the pair is up to
     * [registrar]; for example, ArrayKeyCompletionRegistrar adds it to both the key list and the
     * value list.
     */
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringCompletion>) =
        registrar.register(context.dynamicConfig.completion, factory)
}

/** As [CustomConfigInstanceCompletionRegistrar], for the references table. */
open class CustomConfigInstanceReferencesRegistrar(private val factory: StringCompletionFactory<out StringReferences>) :
    CompletionRegistrar<StringReferences>() {
    /**
     * The same path into the references table; the `StringReferences` bound keeps a plain
     * completion factory out of it.
     */
    override fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<StringReferences>) =
        registrar.register(context.dynamicConfig.references, factory)
}

/**
 * Wraps the existing `ConfigCompletion.INSTANCE` object rather than naming a class to make, as
 * ViewNameCompletionRegistrar does.
 */
class ConfigCompletionRegistrar : CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(ConfigCompletion.INSTANCE))

/**
 * `Translation.keys` is passed as a ready object to the completion table.
 */
class TranslationCompletionRegistrar : CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(Translation.keys))

/**
 * The provider is named by its type through the reified `make`, and it goes to the references
 * table rather than the completion one.
 */
class ViewNameCompletionRegistrar : CustomConfigInstanceReferencesRegistrar(StringCompletionFactory.make<ViewsFileNameReferences>())

/** The columns of the call's model. */
class EloquentFieldsCompletionRegistrar :
    CustomConfigInstanceReferencesRegistrar(ReadyInstanceStringReferencesFactory(EloquentFieldsReferences(AllFieldsFetcher)))

/** The public fields of the call's class, dotted deeper through the fields' types. */
class ClassFieldsCompletionRegistrar : CustomConfigInstanceReferencesRegistrar(
    ReadyInstanceStringReferencesFactory(
        ClassDeepFieldsCompletion(
            SimpleLookupElementFactory.INSTANCE,
            { context -> context.getPossibleClassFqn().orEmpty().flatMap { context.settings.phpIndex.getClassesByFQN(it) } },
            { it.getPublicFields() },
            { true },
        )
    )
)
