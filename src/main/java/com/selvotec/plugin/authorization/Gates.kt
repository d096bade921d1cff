/*
 * Offers ability names as completions and goto targets in the first argument of gate and
 * authorization checks. Gates pairs the call conditions with GateNamesCompletion. GateNames
 * gathers names from the `Gate::define` calls of the service providers and from the discovered
 * policies' methods, and leads a chosen name back to those calls or methods.
 */
package com.selvotec.plugin.authorization

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.helpers.collectCollectionFromServiceProviders
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

/** Ability names in the first argument of the gate checks, alone or in an array (`Gate::any([...])`). */
object Gates {
    /**
     * The first branch needs both one of the listed method names and a Gate facade receiver; the
     * second matches on the method name alone.
     */
    private val abilityArguments = linkedListOf(
        CompletionPair(
            conditionAny(
                conditionAll(methodParameterCondition(1, "allows", "denies", "check", "any", "inspect"), FacadeNameCondition("Gate")),
                // On any receiver: the user, a controller's `$this->authorize()`, and so `Gate::authorize()` too.
                methodParameterCondition(1, "can", "cannot", "authorize"),
            ),
            GateNamesCompletion(),
        )
    )

    /**
     * The same pair list is passed as both arguments.
     */
    val completion: StringInParameterListCompletion<StringCompletion> =
        StringInParameterListCompletion(abilityArguments, abilityArguments)
}

/** Ability names: the gates of `Gate::define()` and the policies' methods; goto to the define call or the method. */
class GateNamesCompletion : CommonStringCompletion(GateNames)

/**
 * Every list is rebuilt from the settings' index on each call; nothing is kept between calls.
 */
private object GateNames : CompletionData {
    /**
     * Receivers whose define calls count: the global alias and the facade class. A define call on
     * any other class is skipped.
     */
    private val gateFacades = setOf("\\Gate", "\\Illuminate\\Support\\Facades\\Gate")

    override val name: String = "Gates"

    /**
     * Gate names come first, then policy methods. If `update` is defined in a provider and is also
     * a method of PostPolicy, distinct leaves one `update` item.
     */
    override fun getStrings(context: CompletionContext): List<CompletionString> =
        (defineCalls(context.settings).map { it.first } + AutoDiscoveryPolicies(context.settings).allMethods)
            .distinct().map { CompletionString(it) }

    override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? {
        // Each define call of that name is a target, so a gate defined twice gives two targets.
        val defines = defineCalls(context.settings).filter { it.first == s }.map { it.second }
        val policies = AutoDiscoveryPolicies(context.settings)
        // For each model's policy methods named s, the policy FQN may resolve to several classes
        // in the index; only classes that declare the method themselves give a target.
        val methods = policies.allModelFqn
            .flatMap { policies.getMethodsForModel(it.value).orEmpty() }
            .filter { it.name == s }
            .flatMap { context.settings.phpIndex.getClassesByFQN(it.policyFqn) }
            .mapNotNull { it.findOwnMethodByName(s) }
        // When nothing matches, the result is null rather than an empty list.
        return (defines + methods).takeIf { it.isNotEmpty() }
    }

    /** The `Gate::define('name', …)` calls of the service providers, where gates are declared. */
    private fun defineCalls(settings: LaravelIdeaSettings): List<Pair<String, MethodReference>> =
        settings.phpIndex.collectCollectionFromServiceProviders { provider ->
            PsiTreeUtil.findChildrenOfType(provider, MethodReference::class.java)
                .filter { it.name == "define" && (it.classReference as? ClassReference)?.fqn in gateFacades }
                .mapNotNull { call -> (call.getParameter(0) as? StringLiteralExpression)?.let { it.contents to call } }
        }
}
