package com.selvotec.plugin.packages.filament.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

/** The string sits in a class built on Filament's own (a resource, its pages, relation managers, forms). */
class FilamentClassCondition : MethodCondition, ClassMethodCondition {
    /**
     * The string is tested by the class around it, not by the call's receiver.
     */
    override fun accept(context: CompletionContext): Boolean = isInFilamentClass(context.referenceElement)

    override fun accept(owner: Function): Boolean = isInFilamentClass(owner)

    private fun isInFilamentClass(element: PsiElement?): Boolean {
        // Outside any class, nothing counts as Filament.
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return false
        // The walk is capped at 50 ancestors, so an extends chain that loops in broken code still
        // ends. Only the class's own interfaces are checked, not those of its parents.
        val parents = generateSequence(phpClass.superClass) { it.superClass }.take(50) + phpClass.implementedInterfaces
        // Any class in Filament's namespace counts, whether it is a resource, page, relation
        // manager or form.
        return parents.any { it.fqn.startsWith("\\Filament\\") }
    }
}

/**
 * The model of the Filament resource that the element's class belongs to: the class's own `$model`
 * (a resource), else that of the resource its `$resource` names (a resource page), else that of the
 * resource whose namespace holds the class (`…\PostResource\RelationManagers\CommentsRelationManager`).
 */
class FilamentParentResourceEloquentInfoWrapper(private val element: PsiElement) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return null
        val index = PhpIndex.getInstance(phpClass.project)
        // Two segments up from `…\PostResource\RelationManagers\CommentsRelationManager` is
        // `…\PostResource`. This is tried only when `$resource` is absent or names no known class.
        val resource = phpClass.named("resource")?.let { index.getClassesByFQN(it).firstOrNull() }
            ?: index.getClassesByFQN(phpClass.fqn.substringBeforeLast('\\').substringBeforeLast('\\')).firstOrNull()
        // The class's own `$model` wins, then the resource's. When neither names a model, the
        // result is null.
        return listOfNotNull(phpClass, resource).firstNotNullOfOrNull { it.named("model")?.eloquentInfo(phpClass.project) }
    }

    /** The class a static property names, as in `protected static ?string $model = Post::class`. */
    private fun PhpClass.named(property: String): String? =
        findFieldByName(property, false)?.defaultValue.getStringValue()?.value?.getNormalizedNamespace()
}
