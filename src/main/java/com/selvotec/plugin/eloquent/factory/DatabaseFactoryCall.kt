/*
 * Works out which model class, and whether one model or a collection, a factory chain such as
 * factory('App/User', 3)->state('x')->create() produces. create starts from the closing create,
 * make or createMany call and createByInnerMethod from an inner link. Both walk the classReference
 * chain back through times, state, states and connection calls to the factory function, whose
 * first argument names the class. A times link, a createMany call or a non-string argument after
 * the class sets multiple, and phpType then reports the class as an array plus collection types.
 */
package com.selvotec.plugin.eloquent.factory

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

data class DatabaseFactoryCall private constructor(val classFqn: Fqn, val multiple: Boolean) {
    /**
     * Recomputed on each read; for App\User with multiple set it holds App\User[], the generic
     * Eloquent Collection and the collection class EloquentSpecificClasses gives for App\User.
     */
    val phpType: PhpType
        get() {
            return if (multiple) {
                PhpType().add("$classFqn[]")
                    .add("\\Illuminate\\Database\\Eloquent\\Collection")
                    .add(EloquentSpecificClasses.getCollectionFqn(classFqn))
            } else {
                PhpType().add("$classFqn")
            }
        }

    private fun makeMultiple(): DatabaseFactoryCall {
        return DatabaseFactoryCall(classFqn, true)
    }

    companion object {
        /**
         * Names that createByInnerMethod accepts as its starting call; lazy is listed here but is
         * not accepted as a link further back in the chain.
         */
        private val allInnerMethods: Set<String> = setOf(
            "lazy",
            "times",
            "state",
            "states",
            "connection"
        )
        /**
         * Links that leave the result unchanged; times is kept out because it also makes the
         * result multiple.
         */
        private val additionalMethods: Set<String> = setOf(
            "state",
            "states",
            "connection"
        )

        fun create(methodReference: MethodReference): DatabaseFactoryCall? {
            when (methodReference.name) {
                "create", "make" -> {
                    val classReference: PhpExpression = methodReference.classReference ?: return null
                    return createFromElement(classReference, 0)
                }
                "createMany" -> {
                    val classReference: PhpExpression = methodReference.classReference ?: return null
                    return createFromElement(classReference, 0)?.makeMultiple()
                }
            }
            return null
        }

        /**
         * The inner call's own receiver starts at depth 1, one link past where create starts; any
         * other name falls back to create.
         */
        fun createByInnerMethod(methodReference: MethodReference): DatabaseFactoryCall? {
            if (allInnerMethods.contains(methodReference.name)) {
                val classReference: PhpExpression = methodReference.classReference ?: return null
                return createFromElement(classReference, 1)
            }
            return create(methodReference)
        }

        private fun createFromElement(reference: PhpPsiElement, depth: Int): DatabaseFactoryCall? {
            // Stop following overly long call chains
            if (depth > 7) {
                return null
            }
            if (reference is MethodReference) {
                return createFromMethodReference(reference, depth)
            }
            if (reference is FunctionReferenceImpl) {
                return createFromFunctionReference(reference)
            }
            return null
        }

        private fun createFromMethodReference(reference: MethodReference, depth: Int): DatabaseFactoryCall? {
            if (reference.name == "times") {
                val classReference: PhpExpression = reference.classReference ?: return null
                return createFromElement(classReference, depth + 1)?.makeMultiple()
            }
            if (additionalMethods.contains(reference.name)) {
                val classReference: PhpExpression = reference.classReference ?: return null
                return createFromElement(classReference, depth + 1)
            }
            // Any other method, lazy included, ends the walk without a result.
            return null
        }

        private fun createFromFunctionReference(reference: FunctionReferenceImpl): DatabaseFactoryCall? {
            if (reference.name == "factory") {
                if (reference.parameters.isNotEmpty()) {
                    val staticStringValue: String = reference.parameters[0].getStaticStringValue() ?: return null
                    // A count after the class makes the call produce a collection; a string there is
                    // a factory name. Slashes become namespace separators.
                    return DatabaseFactoryCall(
                        Fqn(staticStringValue.replace('/', '\\').getNormalizedNamespace()),
                        reference.parameters.drop(1).any { it !is StringLiteralExpression }
                    )
                }
            }
            return null
        }
    }
}
