package com.selvotec.plugin.files

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

/**
 * Paths relative to the project folders that [dirs] names, as the framework's path helpers take
 * them. Only the entries of the folder typed so far are offered, a level at a time, so a helper
 * rooted at the project (or at vendor-sized folders) never walks the whole tree. Go to opens the
 * file or folder that the string names.
 */
open class RelativePathCompletion(private val dirs: (CompletionContext) -> List<String>) : StringCompletion {
    /**
     * The trim drops the slash left by an empty folder or path: `""` with `css` gives `css`, and
     * `public` with `""` gives `public`.
     */
    private fun find(context: CompletionContext, path: String): List<VirtualFile> =
        dirs(context).mapNotNull { context.settings.getProjectFile("$it/$path".trim('/')) }

    /** The strings offered for the [typed] contents; the result set keeps those it starts. */
    protected open fun getStrings(context: CompletionContext, typed: String): List<String> {
        // `css/app` gives the folder `css` and the prefix `css/`, so the entries of public/css are
        // offered as `css/app.css`. `app` without a slash lists the base folder with no prefix.
        val folder = typed.substringBeforeLast('/', "")
        val prefix = if ('/' in typed) "$folder/" else ""
        // Two folders, such as lang and resources/lang, can hold entries of the same name; each is
        // offered once.
        return find(context, folder.trim('/')).flatMap { dir -> dir.children.map { prefix + it.name } }.distinct()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        getStrings(context, target.contents).forEach {
            set.addElement(SimpleLookupElementFactory.INSTANCE.create(CompletionString(it), target))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // An empty or slash-only string would resolve to the base folder itself, so it gives no
        // targets.
        val path = target.contents.trim('/').takeIf { it.isNotEmpty() } ?: return null
        // Null rather than an empty list when no folder holds the path.
        return find(context, path).mapNotNull { it.toPsi(context) }.takeIf { it.isNotEmpty() }
    }
}

/**
 * Folders and files need different PsiManager lookups.
 */
private fun VirtualFile.toPsi(context: CompletionContext): PsiElement? =
    PsiManager.getInstance(context.project).let { if (isDirectory) it.findDirectory(this) else it.findFile(this) }

/** The public folder, which the web server serves and asset URLs are relative to. */
internal val PUBLIC_DIR: (CompletionContext) -> List<String> = { listOf("public") }

/** Files under public/, for `asset()` and `secure_asset()`. */
class AssetCompletion : RelativePathCompletion(PUBLIC_DIR)

/** Paths under public/, for `public_path()`: the same as [AssetCompletion]. */
typealias LaravelPublicCompletion = AssetCompletion

/** Paths under lang/, and under resources/lang where older projects keep it. */
class LaravelLangPathCompletion : RelativePathCompletion({ listOf("lang", "resources/lang") })

/** Paths inside the module that argument 1 of `module_path()` names. */
class ModulePathCompletion : RelativePathCompletion({ context ->
    val name = (context.getParameter(0) as? StringLiteralExpression)?.contents
    // A missing or non-literal first argument makes `name` null, which equals no module name, so
    // nothing is offered.
    context.settings.moduleSystem.modules.filter { it.name.equals(name, ignoreCase = true) }.map { it.path }
})

/** The project's module names; go to opens the module's folder. */
class ModuleNameCompletion : CommonStringCompletion(
    object : CompletionData {
        override val name: String = "Modules"

        override fun getStrings(context: CompletionContext): List<CompletionString> =
            context.settings.moduleSystem.modules.map { CompletionString(it.name) }

        // Here the match is exact, while ModulePathCompletion ignores case.
        override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? =
            context.settings.moduleSystem.modules.filter { it.name == s }
                .mapNotNull { context.settings.getProjectFile(it.path)?.toPsi(context) }
    }
)
