package com.selvotec.plugin.extension.customConfig.models.completion

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

/** One `completions` entry of the custom config: what to [complete], its [options], and the calls it serves. */
class CompletionsModel {
    var complete: String = ""
    /**
     * Values are Any? because a JSON option may be any shape; each registrar reads its own keys.
     */
    var options: Map<String, Any?> = emptyMap()
    var conditions: List<CompletionCondition> = emptyList()
}

/** Adds a kind of completion to the dynamic config's tables through [registrar], which knows the place. */
abstract class CompletionRegistrar<T> {
    /**
     * Called once per condition of the entry, each with the registrar that condition made.
     */
    abstract fun register(model: CompletionsModel, context: RegistrarContext, registrar: DynamicConfigCompletionRegistrar<T>)
}

/** Maps a model's `complete` kind to its registrar; null for a kind it doesn't know. */
interface CustomConfigCompletionContributor {
    fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>?
}

/** Makes the completion a rule holds. */
fun interface StringCompletionFactory<T> {
    fun create(): T

    companion object {
        /**
         * Wraps a lambda that is called anew on each create.
         */
        fun <T> make(create: () -> T): StringCompletionFactory<T> = StringCompletionFactory(create)

        /** A new instance of [T] by its no-argument constructor. */
        inline fun <reified T> make(): StringCompletionFactory<T> = make { T::class.java.getDeclaredConstructor().newInstance() }
    }
}

/**
 * Every create returns this same instance, so all rules built from it share one object.
 */
class ReadyInstanceStringCompletionFactory(private val completion: StringCompletion) : StringCompletionFactory<StringCompletion> {
    override fun create(): StringCompletion = completion
}

/**
 * Like the completion factory above, this returns the one instance it was given.
 */
class ReadyInstanceStringReferencesFactory(private val references: StringReferences) : StringCompletionFactory<StringReferences> {
    override fun create(): StringReferences = references
}
