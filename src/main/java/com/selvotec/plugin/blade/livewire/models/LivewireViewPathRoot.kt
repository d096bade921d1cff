/*
 * Maps Livewire component names to Blade view files under one view folder, with an optional
 * namespace prefix on the names. getAllComponents walks the folder and
 * getComponentNameFromViewFile turns one file path back into a name; both go through componentName
 * so they agree. getComponentSources goes the other way, expanding a dotted name into every file
 * layout a component may use and keeping those that exist.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.getAllAfter

class LivewireViewPathRoot(
    private val settings: LaravelIdeaSettings,
    private val namespace: String,
    path: String
) : LivewireComponentRoot {
    val viewPath = path.clearFileName()

    /**
     * An empty namespace gives bare names; namespace "admin" gives names like "admin::counter".
     */
    private val namespacePrefix = if (namespace.isEmpty()) "" else "$namespace::"

    override fun getAllComponents(): List<String> {
        return this.settings.getProjectFile(viewPath)?.let {
            getAllDirectoryComponents(it)
        }?.map {
            "${namespacePrefix}$it"
        } ?: emptyList()
    }

    override fun getComponentSources(
        namespace: String,
        name: String,
    ): List<PsiElement> {
        // Each root answers only for its own namespace, so names from other roots resolve to
        // nothing here.
        if (namespace != this.namespace) {
            return emptyList()
        }

        val lastName = name.getAllAfter('.')
        // The ⚡ marker goes before the last segment only: "admin.counter" gives "admin.⚡counter"
        // and "counter" gives "⚡counter".
        val emojiName = if (name.contains('.')) name.replaceAfterLast('.', "⚡$lastName", "⚡$lastName") else "⚡${name}"
        val path = name.replace('.', '/')
        val emojiPath = emojiName.replace('.', '/')
        // For "admin.counter" this tries admin/counter.blade.php and admin/⚡counter.blade.php,
        // then counter/counter inside either folder as .blade.php or .php, then index.blade.php in
        // either folder.
        val patterns = listOf(
            "${path}.blade.php",
            "${emojiPath}.blade.php",
            "$path/${lastName}.blade.php",
            "$path/${lastName}.php",
            "$emojiPath/${lastName}.blade.php",
            "$emojiPath/${lastName}.php",
            "$path/index.blade.php",
            "$emojiPath/index.blade.php",
        )

        // Every pattern whose file exists is returned in list order, not just the first; if none
        // exist the list is empty.
        return patterns.mapNotNull {
            this.settings.getProjectPsiFile("${viewPath}/${it}")
        }
    }

    override fun getComponentNameFromFqn(fqn: String): Nothing? {
        return null
    }

    override fun getComponentNameFromViewFile(viewPath: String): String? {
        // The trailing slash stops a sibling folder such as "livewire-old" from matching the root
        // "livewire".
        if (!viewPath.startsWith("${this.viewPath}/")) {
            return null
        }

        val relativePath = viewPath
            .removePrefix(prefix = this.viewPath)
            .removePrefix(prefix = "/")

        // Only Blade views name components here, so the plain .php files that getComponentSources
        // accepts give null.
        if (!relativePath.endsWith(".blade.php")) {
            return null
        }

        val componentName = componentName(relativePath)

        return if (this.namespace.isEmpty()) {
            componentName
        } else {
            "${this.namespace}::${componentName}"
        }
    }

    /** The component of a view path relative to the root: `⚡counter`, `counter/index` and `counter/counter` are `counter`. */
    private fun componentName(relativePath: String): String {
        val viewFile = relativePath
            .removeSuffix(suffix = ".blade.php")
            .replace('/', '.')
            .replace("⚡", "")

        val lastName = viewFile.getAllAfter('.')
        // The dot added before viewFile makes "counter.counter" collapse while "xcounter.counter"
        // stays as is; "admin.counter.index" becomes "admin.counter".
        return when {
            lastName == "index" -> viewFile.removeSuffix(suffix = ".index")
            ".$viewFile".endsWith(suffix = ".$lastName.$lastName") -> viewFile.removeSuffix(suffix = ".$lastName")
            else -> viewFile
        }
    }

    private fun getAllDirectoryComponents(directory: VirtualFile): List<String> {
        val result = mutableListOf<String>()
        // Paths are cut relative to the root and named as views are, so "root/admin/list.blade.php" is "admin.list".
        val pathToCut = "${directory.path}/"

        VfsUtil.visitChildrenRecursively(
            directory, object : VirtualFileVisitor<Any>() {
                override fun visitFile(file: VirtualFile): Boolean {
                    if (!file.isDirectory && file.name.endsWith(".blade.php")) {
                        result.add(componentName(file.path.removePrefix(pathToCut)))
                    }
                    // Returning true keeps the walk going into subfolders.
                    return true
                }
            }
        )

        // distinct is needed because counter.blade.php, ⚡counter.blade.php and
        // counter/index.blade.php all become "counter".
        return result.distinct()
    }
}
