/*
 * Gives Livewire strings in PHP their references: a component name, a property of the enclosing
 * component, or a property or method of the component a test chain tests. The member references
 * share one base class. That class looks up a name-to-element map through the project's Livewire
 * settings, resolves the string by key, and offers the other keys as completions. It leaves out
 * names the duplicate finder reports. The map is rebuilt on each resolve or completion, and
 * testedComponent finds the class a test chain starts from.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireComponents
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.helpers.findParentCall
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

/** A component name (`Livewire::test('counter')`, `assertSeeLivewire('counter')`). */
class LivewireComponentNameReferences : StringReferences {
    /**
     * One reference per string; resolving the name is left to LivewireComponentNameReference.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        listOf(LivewireComponentNameReference(target))
}

/** Properties of the current component: `$this->reset('count')`, `$this->fill(['count' => 1])`. */
class LivewireCurrentComponentPropertyReferences(
    private val duplicateFinder: DuplicateFinder,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringReferences {
    /**
     * The component is the class that encloses the string; outside any class the lambda yields
     * null, so nothing resolves and nothing is offered.
     */
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> =
        listOf(LivewireMemberReference(target, duplicateFinder, lookupElementFactory) { components ->
            PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java)?.let(components::getComponentRootModelsByClass)
        })
}

/** A property (or `form.key` path) of the component a test chain tests: `->set('count', 1)`. */
class LivewireComponentParameterNameReference(
    target: CompletionTarget,
    methodReference: MethodReference,
    duplicateFinder: DuplicateFinder,
    lookupElementFactory: StringLiteralLookupElementFactory,
) : LivewireMemberReference(target, duplicateFinder, lookupElementFactory, { components ->
    testedComponent(methodReference, components)?.let(components::getComponentRootModelsByClass)
})

/** A public method of the component a test chain tests: `->call('increment')`. */
class LivewireComponentMethodNameReference(target: CompletionTarget, methodReference: MethodReference) :
    LivewireMemberReference(target, EmptyDuplicateFinder.INSTANCE, SimpleLookupElementFactory.INSTANCE, { components ->
        testedComponent(methodReference, components)?.let(components::getComponentMethodsByClass)
    })

/** A name among the [members] of a component, by name; the names already written beside it are not offered. */
open class LivewireMemberReference(
    private val target: CompletionTarget,
    private val duplicateFinder: DuplicateFinder,
    private val lookupElementFactory: StringLiteralLookupElementFactory,
    private val members: (LivewireComponents) -> Map<String, PsiElement>?,
) : PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    // Missing settings, missing components or a null map from the lambda all end as an empty map,
    // so resolve gives null and no variants appear.
    private fun members(): Map<String, PsiElement> =
        LivewireSettings.getInstance(target.element.project)?.components?.let(members).orEmpty()

    // Exact key match on the unquoted contents: 'count' resolves only if the map has the key
    // "count".
    override fun resolve(): PsiElement? = members()[target.contents]

    override fun getVariants(): Array<Any> {
        // Each name the finder reports is dropped from the variants below.
        val written = duplicateFinder.findDuplicates(target)
        return members().keys.filter { it !in written }.map { lookupElementFactory.create(it, target) }.toTypedArray()
    }
}

/** The component of the `test(Counter::class)`/`test('counter')` or `livewire(…)` call the chain starts with, or that is the call itself. */
private fun testedComponent(methodReference: MethodReference, components: LivewireComponents): PhpClass? {
    val isTest = { call: MethodReference -> call.name == "test" || call.name == "livewire" }
    // The method itself if it is named test or livewire, else a matching parent call; with neither
    // there is no tested component.
    val call = methodReference.takeIf(isTest) ?: methodReference.findParentCall(condition = isTest) ?: return null
    val argument = call.parameters.firstOrNull()
    // A missing or non-static first argument ends the search with null.
    val name = argument.getStaticStringValue() ?: return null
    if (argument is ClassConstantReference) {
        // For Counter::class the static value is used as a class name; a backslash is prepended
        // and the first class found by that FQN wins.
        return PhpIndex.getInstance(call.project).getClassesByFQN("\\$name").firstOrNull()
    }
    // Otherwise the string is a component name; the first source that is a class, or a file whose
    // component class can be found, is the result.
    return components.getComponentSources(name).firstNotNullOfOrNull {
        it as? PhpClass ?: (it as? PsiFile)?.let { file -> components.findComponentClassFromFile(file) }
    }
}
