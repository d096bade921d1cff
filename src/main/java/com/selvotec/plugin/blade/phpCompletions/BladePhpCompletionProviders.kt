package com.selvotec.plugin.blade.phpCompletions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayIndex
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getPublicFields
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** `$name` in a view: the variables the PHP code hands to it, and those its component gives it (with their types). */
class BladeVariablesCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val file = parameters.originalFile
        val settings = LaravelIdeaSettings.getInstance(file.project)
        val manager = settings.bladeComponentManager
        val viewName = file.virtualFile?.let { settings.moduleSystem.projectViews.getViewName(it) }
        val componentData = viewName?.let { manager?.getViewParameterCompletions(file, it) }.orEmpty()
        componentData.forEach { result.addElement(LookupElementBuilder.create("$$it").withTypeText(manager?.getViewParameterType(file, it)?.toString())) }
        (BladeViewData(file).variables - componentData.toSet()).forEach { result.addElement(LookupElementBuilder.create("$$it")) }
    }
}

/** `$name['…']` in a view: the string keys of the arrays passed as `name`. */
class BladeArrayValuesCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val access = (parameters.position.parent?.parent as? ArrayIndex)?.parent as? ArrayAccessExpression ?: return
        val name = (access.value as? Variable)?.name ?: return
        BladeViewData(parameters.originalFile).dataArrays
            .flatMap { it.hashElements }.filter { it.key.getStaticStringValue() == name }
            .mapNotNull { it.value as? ArrayCreationExpression }
            .flatMap { array -> array.hashElements.mapNotNull { it.key.getStaticStringValue() } }
            .distinct().forEach { result.addElement(LookupElementBuilder.create(it)) }
    }
}

/**
 * `$this->…` in a view rendered (or found, [viewClasses]) by a component class that [isComponent]
 * accepts: its public properties and methods, and go to them.
 */
abstract class ThisFieldsCompletionProvider(private val isComponent: (PhpClass) -> Boolean) :
    CompletionProvider<CompletionParameters>(), GotoHandler {

    /** The component classes of the view [file] found other than through a `render()` that names it. */
    protected open fun viewClasses(file: PsiFile): List<PhpClass> = emptyList()

    private fun members(element: PsiElement): List<PhpClassMember> {
        val reference = element.parent as? MemberReference ?: return emptyList()
        if (!PhpLangUtil.isThisReference(reference.classReference)) return emptyList()
        val file = element.containingFile
        return (BladeViewData(file).componentClasses + viewClasses(file)).filter(isComponent).distinctBy { it.fqn }
            .flatMap { cls -> cls.getPublicFields() + cls.methods.filter { it.access.isPublic && !it.isStatic && !it.name.startsWith("__") } }
    }

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        members(parameters.position).forEach {
            result.addElement(LookupElementBuilder.create(it, it.name))
        }
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? =
        members(sourceElement).filter { it.name == sourceElement.text }
            .ifEmpty { null }?.toTypedArray<PsiElement>()
}

/** `$this->…` in the view of a Blade class component (any rendering class but a Livewire one). */
class BladeThisFieldsCompletionProvider : ThisFieldsCompletionProvider({ !it.isExtends(setOf(LIVEWIRE_COMPONENT)) })

/** The base class of Livewire components. */
const val LIVEWIRE_COMPONENT = "\\Livewire\\Component"
