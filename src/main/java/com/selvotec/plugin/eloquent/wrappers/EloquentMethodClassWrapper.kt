/*
 * Works out which Eloquent model a PHP method call operates on by walking its call chain.
 * getClassEloquentInfo follows receivers from the call back to the start of the chain, reading a
 * model from factory calls, relation declarations, `new` on factory classes, class references,
 * variables or inferred types. getEloquentInfoForElement then climbs the PSI tree from that point
 * back up to the wrapped call, switching to the related model whenever a call or field name
 * matches a relation. The companion's helpers resolve models from variables and typed elements,
 * falling back to factory guessing, and are public so other code can call them directly.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isEloquentScope
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.DatabaseFactoryCall
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.lambdas.EloquentLambdaMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize

/**
 * The result is tied to the one MethodReference given at construction, so a wrapper is never
 * reused for another call.
 */
class EloquentMethodClassWrapper(private val methodReference: MethodReference) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        return cachedEloquentInfo
    }

    /**
     * Resolved on first access and then reused, so the PSI walk runs at most once per wrapper.
     */
    private val cachedEloquentInfo by lazy {
        getClassEloquentInfo(methodReference)
    }

    /**
     * Checks run in a fixed order, and the first one that gives a model wins. When none applies to
     * a method receiver, the method recurses into that receiver's own receiver, ending at the
     * chain head or at null.
     */
    private fun getClassEloquentInfo(member: MemberReference): EloquentInfo? {
        val reference = member.classReference
        if (reference is MethodReference) {
            val factoryCall = DatabaseFactoryCall.create(reference)
            if (factoryCall != null) {
                val model = factoryCall.classFqn.eloquentInfo(member.project)
                return getEloquentInfoForElement(reference, model)
            }
            // The first argument must give a static string that resolves to a model; otherwise
            // these relation-declaring calls fall through to the later checks.
            if (EloquentRelationMeta.hasMethod(reference.name)) {
                val resolvedMember = reference.resolve() as? PhpClassMember
                val fqn = resolvedMember?.containingClass?.fqn
                // Only methods declared on the Eloquent model class or the HasRelationships trait
                // count, so same-named methods on other classes are not taken as relation
                // declarations.
                if (fqn == EloquentSpecificClasses.eloquentModelClass || fqn == "\\Illuminate\\Database\\Eloquent\\Concerns\\HasRelationships") {
                    val relatedClass =
                        reference.parameters.firstOrNull()?.getStaticStringValue()?.eloquentInfo(member.project)
                    if (relatedClass != null) {
                        return getEloquentInfoForElement(reference, relatedClass)
                    }
                }
            }
            // For `new` on a class, each class indexed under that FQN is asked for its factory's
            // model. The first whose model FQN resolves is used.
            if (reference.name == "new") {
                val fqn = (reference.classReference as? ClassReference)?.fqn
                if (fqn != null) {
                    val phpIndex = PhpIndex.getInstance(reference.project)
                    val factoryClasses = phpIndex.getClassesByFQN(fqn)
                    val modelInfo = factoryClasses.mapNotNull {
                        EloquentFactory.guessModelForFactoryClass(it, LaravelIdeaSettings.getInstance(reference.project))
                    }.firstNotNullOfOrNull {
                        it.modelFqn.eloquentInfo(phpIndex)
                    }
                    if (modelInfo != null) {
                        return getEloquentInfoForElement(reference, modelInfo)
                    }
                }
            }
            val info = getInfoFromTyped(reference)
            if (info != null) {
                return getEloquentInfoForElement(reference, info)
            }
            // The receiver is itself a MemberReference, so this steps one link further down the
            // chain.
            return getClassEloquentInfo(reference)
        }
        if (reference is FieldReference) {
            // The field's receiver is tried first; only when that gives nothing is the field's own
            // type used.
            return getClassEloquentInfo(reference) ?: getEloquentInfoForElement(reference, getInfoFromTyped(reference))
        }
        if (reference is ClassReference) {
            val info = reference.fqn?.eloquentInfo(reference.project)
            if (info != null) {
                return getEloquentInfoForElement(reference, info)
            }
            // The class is not a model itself, so the call's own type is converted and used
            // instead of the class's.
            val phpIndex = PhpIndex.getInstance(member.project)
            return getEloquentInfoForElement(
                reference,
                member.type
                    .getConvertedTypes(member.project, phpIndex)
                    .eloquentInfo(phpIndex)
            )
        }
        if (reference is Variable) {
            return getEloquentInfoForElement(reference, getInfoFromVariable(reference))
        }
        if (reference is PhpTypedElement) {
            return getEloquentInfoForElement(reference, getInfoFromTyped(reference))
        }
        return null
    }

    /**
     * Climbs parent by parent until it reaches the wrapped call. For `$user->posts()->first()`
     * wrapped on `first`, resolving `$user` to User reaches `posts()`; User has a `posts`
     * relation, so the info becomes that relation's class. The next parent is `first()`, so that
     * class is returned. If the wrapped call is never an ancestor, the climb returns the info
     * unchanged at the tree root.
     */
    private fun getEloquentInfoForElement(element: PsiElement, info: EloquentInfo?): EloquentInfo? {
        if (info == null) return null
        val parent = element.parent ?: return info
        if (parent == this.methodReference) {
            return info
        }
        if (parent is MethodReference) {
            val methodName = parent.name ?: return info
            // A static `query()` call returns a builder for the same model, so the info is carried
            // up unchanged.
            if (methodName == "query" && parent.isStatic) {
                return getEloquentInfoForElement(parent, info)
            }
            // A relation whose classInfo() is null makes the whole result null at the next step.
            if (info.relations.containsKey(methodName)) {
                return getEloquentInfoForElement(
                    parent,
                    info.relations.get(methodName)?.classInfo()
                )
            }
            val fromHasAndThrough = getFromHasAndThrough(parent, info, methodName)

            // When no has/through relation matches, the same model is carried further up the
            // chain.
            return fromHasAndThrough
                ?: getEloquentInfoForElement(parent, info)
        }
        // Property-style access to a relation, such as `$user->posts`, switches the model just
        // like calling the relation method.
        if (parent is FieldReference) {
            if (info.relations.containsKey(parent.name)) {
                return getEloquentInfoForElement(
                    parent,
                    info.relations.get(parent.name)?.classInfo()
                )
            }
            return getEloquentInfoForElement(parent, info)
        }
        // Argument lists and other wrapping nodes are passed through without changing the model.
        return getEloquentInfoForElement(parent, info)
    }

    /**
     * Reads a relation name from `has`/`through` calls: plain `has` or `through` take the first
     * argument's string value, and `hasComments` or `throughPosts` give `comments` or `posts`. An
     * unknown relation gives null, so the caller falls back.
     */
    private fun getFromHasAndThrough(
        methodReference: MethodReference,
        info: EloquentInfo,
        name: String
    ): EloquentInfo? {
        val possibleRelationName = when (name) {
            "has", "through" -> {
                methodReference.getParameter(0).getStringValue()?.value
            }

            else -> {
                if (name.startsWith("has")) {
                    name.removePrefix("has").decapitalize()
                } else if (name.startsWith("through")) {
                    name.removePrefix("through").decapitalize()
                } else {
                    null
                }
            }
        } ?: return null

        return getEloquentInfoForElement(
            methodReference,
            info.relations.get(possibleRelationName)?.classInfo()
        )
    }

    companion object {
        /**
         * Generic type arguments are added to the converted types, so a collection-like type can
         * still yield its model. When the types give nothing, the untyped path is still tried.
         */
        fun getInfoFromVariable(variable: Variable): EloquentInfo? {
            val phpIndex = PhpIndex.getInstance(variable.project)
            if (variable.type.isEmpty) {
                return getUntypedVariableEloquentInfo(variable, phpIndex)
            }
            val converted =
                variable.type.getConvertedTypes(variable.project, phpIndex) + variable.type.typesWithParametrisedParts
                    .flatMap {
                        PhpType.getParametrizedParts(it)
                    }
                    .distinct()
            return getEloquentInfoFromTypes(
                converted,
                phpIndex,
                LaravelIdeaSettings.getInstance(variable.project)
            ) ?: getUntypedVariableEloquentInfo(variable, phpIndex)
        }

        /**
         * Only a variable that is the enclosing function's first parameter is resolved. For a
         * method this means a scope's query argument; for a closure, the model comes from
         * EloquentLambdaMeta.
         */
        private fun getUntypedVariableEloquentInfo(variable: Variable, phpIndex: PhpIndex): EloquentInfo? {
            val element = PsiTreeUtil.getParentOfType(variable, Function::class.java) ?: return null
            if (element.parameters.isEmpty()) return null
            if (element.parameters[0].name != variable.name) return null
            if (element is Method) {
                return getMethodEloquentInfo(element)
            }
            if (!element.isClosure) return null
            return EloquentLambdaMeta.create(element)?.getEloquentInfo(phpIndex)
        }

        private fun getMethodEloquentInfo(method: Method): EloquentInfo? {
            // Only scope methods map to their containing class's model; any other method gives
            // null.
            return if (isEloquentScope(method)) {
                method.containingClass?.eloquentInfo()
            } else {
                null
            }
        }


        /**
         * Unlike getInfoFromVariable, this returns null at once for an empty type and drops empty
         * generic parts, with no untyped fallback.
         */
        fun getInfoFromTyped(typedElement: PhpTypedElement): EloquentInfo? {
            if (typedElement.type.isEmpty) {
                return null
            }
            val phpIndex = PhpIndex.getInstance(typedElement.project)
            val converted = typedElement.type.getConvertedTypes(typedElement.project, phpIndex) +
                    typedElement.type.typesWithParametrisedParts
                        .flatMap {
                            PhpType.getParametrizedParts(it)
                        }
                        .filterNot {
                            it.isEmpty()
                        }
                        .distinct()

            return getEloquentInfoFromTypes(converted, phpIndex, LaravelIdeaSettings.getInstance(typedElement.project))
        }

        private fun getEloquentInfoFromTypes(
            converted: List<String>,
            phpIndex: PhpIndex,
            settings: LaravelIdeaSettings
        ): EloquentInfo? {
            // Nothing to resolve when every type is unresolved or only the Eloquent builder
            if (converted
                    .all {
                        it.startsWith('?')
                                || it.startsWith('#')
                                || it == EloquentSpecificClasses.eloquentBuilderFqn
                    }
            ) {
                return null
            }
            // A direct model lookup is tried first; factory guessing is used only when no type
            // names a model.
            return converted.eloquentInfo(phpIndex) ?: EloquentFactory.getEloquentInfoFromFactory(
                converted,
                phpIndex,
                settings
            )
        }
    }
}
