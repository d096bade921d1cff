/*
 * Maps Laravel factory classes and Eloquent models to each other and supplies the completion and
 * reference providers used inside factory calls. `references` offers model field names in the
 * array arguments of create, make, lazy and createMany. `completion` offers state names for state
 * and states. `guessModelForFactoryClass` resolves a factory to candidate model FQNs, and
 * `findEloquentFactory` resolves a model back to its factory. Every provider finds its model
 * lazily through `getWrapper`, which reads the enclosing method reference from the completion
 * context.
 */
package com.selvotec.plugin.eloquent.factory

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.completions.EloquentFieldsReferences
import com.selvotec.plugin.eloquent.factory.states.FactoryStateCompletion
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentClassNameWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

object EloquentFactory {
    /**
     * Methods whose array argument holds model fields; both the array-value and array-key
     * providers below match on this set.
     */
    private val fieldsInArray = setOf("create", "make", "lazy")
    /**
     * One lambda shared by every provider, so the model is resolved from the completion context
     * when completion runs rather than when this object is built.
     */
    private val wrapperFactory = { it: CompletionContext -> getWrapper(it) }

    /**
     * Value and nested-array providers flag already used keys with ArrayKeysDuplicateFinder, while
     * plain key completion for create, make and lazy passes no duplicate finder or lookup factory.
     */
    val references: StringInParameterListCompletion<StringReferences> = StringInParameterListCompletion(
        arrayValueCompletions = linkedListOf(
            CompletionPair(methodParameterCondition(1, fieldsInArray), EloquentFieldsReferences(
                AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE, wrapperFactory = wrapperFactory
            ))
        ),
        arrayKeyCompletions = linkedListOf(
            CompletionPair(methodParameterCondition(1, fieldsInArray), EloquentFieldsReferences(
                AllFieldsFetcher, wrapperFactory = wrapperFactory
            ))
        ),
        arrayInArrayCompletions = linkedListOf(
            CompletionPair(methodParameterCondition(1, "createMany"), EloquentFieldsReferences(
                AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE, wrapperFactory = wrapperFactory
            ))
        ),
        arrayInArrayKeyCompletions = linkedListOf(
            CompletionPair(methodParameterCondition(1, "createMany"), EloquentFieldsReferences(
                AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, wrapperFactory = wrapperFactory
            ))
        )
    )
    /**
     * state uses EmptyDuplicateFinder and so filters nothing; states matched by name alone filters
     * against the other parameters; states with an array argument filters against the array's
     * values.
     */
    val completion = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(methodParameterCondition(1, "state"), FactoryStateCompletion(
                EmptyDuplicateFinder.INSTANCE, wrapperFactory = wrapperFactory
            )),
            CompletionPair(MethodNameCondition("states"), FactoryStateCompletion(
                ParameterListDuplicateFinder.INSTANCE, wrapperFactory = wrapperFactory
            ))
        ),
        arrayValueCompletions = linkedListOf(
            CompletionPair(methodParameterCondition(1, "states"), FactoryStateCompletion(
                ArrayValuesDuplicateFinder.INSTANCE, wrapperFactory = wrapperFactory
            ))
        )
    )

    /**
     * modelFqn lists candidate models in order of preference; confident is false only for the
     * name-based fallback outside the standard factories namespace.
     */
    class FactoryModelGuess(val confident: Boolean, val modelFqn: List<Fqn>) {
        companion object {
            fun confident(modelFqn: List<Fqn>) = FactoryModelGuess(true, modelFqn)
            fun notConfident(modelFqn: List<Fqn>) = FactoryModelGuess(false, modelFqn)
        }
    }

    /**
     * Precedence is the factory's own model property, then the model attribute, then the
     * class-name convention.
     */
    fun guessModelForFactoryClass(factoryClass: PhpClass,  settings: LaravelIdeaSettings): FactoryModelGuess? {
        val eloquentModelProperty = factoryClass.findOwnFieldByName("model", false)
        if (eloquentModelProperty != null) {
            // If the property exists but its default is not a string, this returns null instead of
            // falling through to the attribute or name checks.
            val modelFqn = eloquentModelProperty.defaultValue?.getStringValue()?.value?.getNormalizedNamespace() ?: return null
            return FactoryModelGuess.confident(listOf(Fqn(modelFqn)))
        }

        // The attribute is read only when the configured framework version reports support, and
        // the first attribute whose first argument is a static string wins.
        if (settings.frameworkVersion.hasNewLaravel13Attributes()) {
            val attribute = factoryClass.getAttributes(EloquentSpecificClasses.factoryUseModelAttribute.value)
                .firstNotNullOfOrNull { it.getParameter(0)?.getStaticStringValue() }
            if (attribute != null) {
                // Slash separators are turned into backslashes so the value matches PHP namespace
                // form.
                return FactoryModelGuess.confident(listOf(Fqn(attribute.replace('/', '\\').getNormalizedNamespace())))
            }
        }

        return getEloquentModelGuessFromFactoryClassName(factoryClass.getFqnObject(), settings)
    }

    /**
     * Example with appNamespaceFqn "\App": "\Database\Factories\Admin\UserFactory" is cleaned to
     * "\Database\Factories\Admin\User" and yields "\App\Models\Admin\User" and "\App\Admin\User"
     * before normalization.
     */
    fun getEloquentModelGuessFromFactoryClassName(factoryFqn: Fqn,  settings: LaravelIdeaSettings): FactoryModelGuess? {
        // A class whose name lacks the Factory suffix gives no guess at all.
        if (!factoryFqn.value.endsWith("Factory")) {
            return null
        }

        val cleanedClassNameFQN = factoryFqn.value.removeSuffix("Factory")
        // Under the standard factories namespace the sub-namespace is kept and the guess counts as
        // confident.
        if (cleanedClassNameFQN.startsWith("\\Database\\Factories\\")) {
            return FactoryModelGuess.confident(listOf(
                (settings.appNamespaceFqn + "\\Models\\" + cleanedClassNameFQN.removePrefix("\\Database\\Factories\\"))
                    .replace('/', '\\')
                    .getNormalizedNamespace()
                    .let { Fqn(it) },
                // model class placed directly under the app namespace
                (settings.appNamespaceFqn + "\\" + cleanedClassNameFQN.removePrefix("\\Database\\Factories\\"))
                    .replace('/', '\\')
                    .getNormalizedNamespace()
                    .let { Fqn(it) },
            ))
        } else {
            // Elsewhere only the getClassNameFromFqn part of the name is kept, so the match is
            // weaker and marked not confident.
            return FactoryModelGuess.notConfident(listOf(
                (settings.appNamespaceFqn + "\\Models\\" + cleanedClassNameFQN.getClassNameFromFqn())
                    .replace('/', '\\')
                    .getNormalizedNamespace()
                    .let { Fqn(it) },
                // model class placed directly under the app namespace
                (settings.appNamespaceFqn + "\\" + cleanedClassNameFQN.getClassNameFromFqn())
                    .replace('/', '\\')
                    .getNormalizedNamespace()
                    .let { Fqn(it) },
            ))
        }
    }

    /**
     * Confidence is ignored here; every candidate FQN is handed to eloquentInfo.
     */
    fun getEloquentInfoFromFactoryClass(factoryClass: PhpClass, phpIndex: PhpIndex, settings: LaravelIdeaSettings): EloquentInfo? {
        val modelGuess = guessModelForFactoryClass(factoryClass, settings)
        if (modelGuess != null) {
            return modelGuess.modelFqn.eloquentInfo(phpIndex)
        }
        return null
    }

    /**
     * Each string is looked up as a class FQN; the first class that yields model info wins, and
     * empty input or no match gives null.
     */
    fun getEloquentInfoFromFactory(types: Collection<String>, phpIndex: PhpIndex, settings: LaravelIdeaSettings): EloquentInfo? {
        return types.firstNotNullOfOrNull {
            phpIndex.getClassesByFQN(it).firstNotNullOfOrNull { factory -> getEloquentInfoFromFactoryClass(factory, phpIndex, settings) }
        }
    }

    /**
     * The model attribute is checked first, then every real factory subclass, then the
     * conventional factory name.
     */
    fun findEloquentFactory(phpIndex: PhpIndex, modelClass: PhpClass, settings: LaravelIdeaSettings): PhpClass? {
        val modelFqn = modelClass.getFqnObject()

        val attribute = modelClass.attributes.find { it.fqn == EloquentSpecificClasses.useFactoryAttributeFqn.value }
        if (attribute != null) {
            val attributeFactoryFqn = attribute.getParameter(0)?.getStaticStringValue()
            if (attributeFactoryFqn != null) {
                // A static string argument ends the search here, even when this lookup returns
                // null.
                return phpIndex.getClassByFQNFiltered(attributeFactoryFqn)
            }
        }

        // Stub classes are dropped so only real PHP classes are matched.
        val all = phpIndex.getAllSubPhpClasses(EloquentSpecificClasses.factoryFqn.value).filter { it.isRealAndNotStub }

        // A confident match returns at once; among non-confident matches the last one seen in the
        // loop is kept.
        var nonConfidentFactoryClass: PhpClass? = null
        for (factory in all) {
            val modelGuess = guessModelForFactoryClass(factory, settings) ?: continue
            if (modelGuess.modelFqn.contains(modelFqn)) {
                if (modelGuess.confident) {
                    return factory
                }
                nonConfidentFactoryClass = factory
            }
        }
        nonConfidentFactoryClass?.let { return it }

        // Example: model "\App\Models\User" leads to the lookup "\Database\Factories\UserFactory".
        return phpIndex.getClassByFQNFiltered("\\Database\\Factories\\${modelFqn.className}Factory")
    }

    /**
     * Returns null when the caret is not inside a method reference or when DatabaseFactoryCall
     * does not recognise that call; otherwise wraps the call's class FQN.
     */
    private fun getWrapper(context: CompletionContext): EloquentInfoWrapper? {
        val parentMethod = context.getMethodReference() ?: return null
        val call = DatabaseFactoryCall.createByInnerMethod(parentMethod)

        return call?.let { EloquentClassNameWrapper(it.classFqn, context.project) }
    }
}
