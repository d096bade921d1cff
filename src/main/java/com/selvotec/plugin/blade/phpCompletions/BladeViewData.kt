package com.selvotec.plugin.blade.phpCompletions

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getPublicFields
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.Views
import com.selvotec.plugin.views.usages.PhpViewUsages

/**
 * What the PHP code hands to one Blade view: the view-name strings that render it (as [Views.references]
 * reads view names), the data arrays passed with them and the component classes whose `render()` does it.
 */
class BladeViewData(file: PsiFile) {
    /**
     * This is computed once, when the object is built. The getters below recompute from it on
     * every read.
     */
    private val renderings: List<StringLiteralExpression> = run {
        val project = file.project
        // The original file maps a completion copy back to the real one. Without a virtual file
        // there are no renderings.
        val virtualFile = file.originalFile.virtualFile ?: return@run emptyList()
        // A file that is not a project view has no name and so no renderings.
        val name = LaravelIdeaSettings.getInstance(project).moduleSystem.projectViews.getViewName(virtualFile) ?: return@run emptyList()
        val manager = PsiManager.getInstance(project)
        // The index narrows the search to the files that name the view.
        FileBasedIndex.getInstance().getContainingFiles(PhpViewUsages.INDEX_KEY, name, GlobalSearchScope.projectScope(project))
            .mapNotNull { manager.findFile(it) }
            .flatMap { PsiTreeUtil.findChildrenOfType(it, StringLiteralExpression::class.java) }
            .filter { it.contents == name && StringInParameterListCompletion.getReferences(Views.references, it).isNotEmpty() }
    }

    /** The arrays passed right after the view name (`view('x', [...])`, `Route::view('/p', 'x', [...])`). */
    val dataArrays: List<ArrayCreationExpression>
        get() = renderings.mapNotNull { name ->
            val arguments = (name.parent as? ParameterList)?.parameters ?: return@mapNotNull null
            // The next argument must be a literal array; `view('x', $data)` gives none. getOrNull
            // covers a name that is the last argument.
            arguments.getOrNull(arguments.indexOf(name) + 1) as? ArrayCreationExpression
        }

    /** The classes that render the view from their `render()` method: Blade and Livewire components. */
    val componentClasses: List<PhpClass>
        get() = renderings.mapNotNull { PsiTreeUtil.getParentOfType(it, Method::class.java) }
            .filter { it.name == "render" }
            .mapNotNull { it.containingClass }
            .distinctBy { it.fqn }

    /** The variables of the view: the data arrays' keys and the components' public properties. */
    val variables: List<String>
        get() = (dataArrays.flatMap { array -> array.hashElements.mapNotNull { it.key.getStaticStringValue() } } +
            componentClasses.flatMap { cls -> cls.getPublicFields().map { it.name } })
            .distinct()
}
