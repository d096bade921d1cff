package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue

/**
 * Views named by string literals: `view('x')`, `View::make('x')`, `Route::view($uri, 'x')`,
 * `->view('x')`, and in Blade the view directives (`@include('x')`, `@includeWhen($c, 'x')`, ...).
 */
class PhpViewUsagesProvider : ViewUsagesProvider {
    override fun getViewUsages(file: PsiFile): List<String> = viewNames(file)

    override fun getAllUsedViews(project: Project): Collection<String> =
        FileBasedIndex.getInstance().getAllKeys(PhpViewUsages.INDEX_KEY, project)

    companion object {
        /** The text before a directive's view argument. */
        private val bladeDirective = Regex("""@(include|includeIf|extends|each|component)\s*\(\s*$|@include(When|Unless)\s*\([^,]*,\s*$""")

        fun viewNames(file: PsiFile): List<String> {
            // A file without a PHP tree yields no names.
            val php = file.viewProvider.getPsi(PhpLanguage.INSTANCE) ?: return emptyList()
            val calls = PsiTreeUtil.findChildrenOfType(php, FunctionReference::class.java).mapNotNull { call ->
                // A method call is a FunctionReference too.
                val argument = when {
                    call !is MethodReference -> if (call.name == "view") 0 else null
                    // Unlike in Views, indices here count from 0, so index 1 is Route::view's
                    // second argument.
                    call.name == "view" -> if ((call.classReference as? ClassReference)?.name == "Route") 1 else 0
                    call.name == "make" && (call.classReference as? ClassReference)?.name == "View" -> 0
                    else -> null
                }
                // A call is dropped when no case matches or the argument gives no string value.
                argument?.let { call.getParameter(it).getStaticStringValue() }
            }
            // Only Blade files go on to the directive scan.
            if (file.viewProvider.getPsi(BladeLanguage.INSTANCE) == null) return calls
            // Directive arguments are statements of the Blade file's PHP tree; the Blade text before them names the directive.
            val text = file.text
            // The window is the 200 characters before the literal, cut at the file start. A
            // literal at offset 50 checks characters 0 to 50.
            return calls + PsiTreeUtil.findChildrenOfType(php, StringLiteralExpression::class.java)
                .filter { bladeDirective.containsMatchIn(text.substring(maxOf(0, it.textRange.startOffset - 200), it.textRange.startOffset)) }
                .map { it.contents }
        }
    }
}
