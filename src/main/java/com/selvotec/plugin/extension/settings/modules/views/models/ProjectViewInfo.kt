package com.selvotec.plugin.extension.settings.modules.views.models

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** A view folder, by project-relative [path]; its views are named `namespace::name`, or `name` for an empty [namespace]. */
data class ProjectViewRoot(val namespace: String, val path: String)

/** A view found in a folder: its [name] and its [file]. */
class ViewFile(val name: String, val file: VirtualFile)

/**
 * View folders in precedence order, with the file [suffixes] of views and the [delimiter] that joins
 * the folders of a view's path in its name.
 */
class ProjectViewInfo(
    val viewRoots: List<ProjectViewRoot>,
    private val suffixes: Set<String> = linkedSetOf(".blade.php", ".php"),
    private val delimiter: String = ".",
) {
    /** [other]'s roots after these; the suffixes of both; this delimiter. */
    operator fun plus(other: ProjectViewInfo) = ProjectViewInfo(viewRoots + other.viewRoots, suffixes + other.suffixes, delimiter)

    /**
     * Names are not collapsed here. A view may come from two roots, such as a `vendor/<ns>`
     * override and the package's own folder, so each name is kept once.
     */
    fun getAllViews(settings: LaravelIdeaSettings): List<String> = viewRoots.flatMap { root ->
        settings.getProjectFile(root.path)?.let { getAllDirectoryViews(root.namespace, it, false, false) }.orEmpty()
    }.map { it.name }.distinct()

    /** The name of the view at a project-relative file path; the first root holding it names it. */
    fun getViewName(path: String): String? {
        // A file with no view suffix has no view name.
        val suffix = suffixOf(path) ?: return null
        // The added `/` keeps root `resources/views` from matching `resources/views2/...`.
        val root = viewRoots.firstOrNull { path.startsWith(it.path + "/") } ?: return null
        // Root ("", "resources/views") and "resources/views/layouts/app.blade.php" give
        // "layouts.app".
        return nameOf(root.namespace, path.removePrefix(root.path + "/").removeSuffix(suffix).split('/'))
    }

    /** The file paths of a view path without suffix: one for each suffix. */
    fun getPossibleViewFilePaths(path: String): List<String> = suffixes.map { path + it }

    /**
     * The views in [directory] and below it. A view `x/index` is named `x` when [collapseIndex] is
     * set, and a view `x/x` when [collapseSameName] is (the component folder forms).
     */
    fun getAllDirectoryViews(namespace: String, directory: VirtualFile, collapseIndex: Boolean, collapseSameName: Boolean): List<ViewFile> {
        val views = mutableListOf<ViewFile>()
        VfsUtilCore.visitChildrenRecursively(directory, object : VirtualFileVisitor<Any>() {
            override fun visitFile(file: VirtualFile): Boolean {
                val suffix = suffixOf(file.name)
                val relative = VfsUtilCore.getRelativePath(file, directory)
                // Returning true lets the visit go on into folders and past files that are not
                // views.
                if (file.isDirectory || suffix == null || relative == null) return true
                val parts = relative.removeSuffix(suffix).split('/')
                // With both flags, `x/index` gives `x` and `button/button` gives `button`; a
                // top-level `index` stays as it is.
                val collapse = parts.size > 1 && (collapseIndex && parts.last() == "index" ||
                        collapseSameName && parts.last() == parts[parts.size - 2])
                views.add(ViewFile(nameOf(namespace, if (collapse) parts.dropLast(1) else parts), file))
                return true
            }
        })
        return views
    }

    /** The longest suffix that ends [path], so `.blade.php` wins over `.php`. */
    private fun suffixOf(path: String) = suffixes.filter { path.endsWith(it) }.maxByOrNull { it.length }

    /**
     * With an empty namespace, `vendor/mail/html/button` gives `mail::html.button`, but
     * `vendor/mail` gives `vendor.mail`.
     */
    private fun nameOf(namespace: String, parts: List<String>): String = when {
        // A view folder's vendor/<ns>/ overrides the views of namespace <ns>, as the framework looks there first.
        namespace.isEmpty() && parts.size > 2 && parts[0] == "vendor" -> nameOf(parts[1], parts.drop(2))
        else -> (if (namespace.isEmpty()) "" else "$namespace::") + parts.joinToString(delimiter)
    }

    companion object {
        /**
         * Exposed to Java as static fields.
         */
        @JvmField
        val EMPTY = ProjectViewInfo(emptyList())

        /** Blade templates only, as component folders hold them. */
        @JvmField
        val bladeInfo = ProjectViewInfo(emptyList(), setOf(".blade.php"))
    }
}
