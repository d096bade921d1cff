package com.selvotec.plugin.extension.settings.modules.config

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.BinaryExpression
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.config.getAllConfigKeyValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.io.File

/** A config file as the framework loads it: its project-relative [path] and its config [name]. */
data class ConfigFileInfo(val path: String, val name: String)

/**
 * The config files the framework loads for the project, and the keys in them.
 */
class ProjectConfig(private val settings: LaravelIdeaSettings) {
    /**
     * The project's own config files first, then every package config that a service provider
     * under the vendor folder merges with `mergeConfigFrom(<path>, '<name>')`, so that a file comes
     * before the file it overrides.
     */
    val allConfigFiles: List<ConfigFileInfo>
        get() = projectConfigFiles() + packageConfigFiles()

    /**
     * The keys under the dotted [prefix] (its first segment names the file) and the prefix itself,
     * starting at the prefix's last segment: "database.connections" gives "connections",
     * "connections.mysql", "connections.mysql.driver", ...
     */
    fun getAllConfigRootKeysRecursive(prefix: String): Collection<String> {
        // For "database.connections", name is "database" and parent is "database", so
        // "database.connections.mysql" becomes "connections.mysql".
        val name = prefix.substringBefore('.')
        // A prefix without a dot leaves parent empty, and the keys keep their file name: "app"
        // gives "app.name".
        val parent = prefix.substringBeforeLast('.', "")
        // Project and package files may share a name. Their keys are merged, and toSet drops the
        // repeats.
        return allConfigFiles.filter { it.name == name }
            .mapNotNull { settings.getProjectPsiFile(it.path) as? PhpFile }
            .flatMap { file -> file.getAllConfigKeyValues().keys.map { "$name.$it" } }
            .filter { it == prefix || it.startsWith("$prefix.") }
            .map { if (parent.isEmpty()) it else it.removePrefix("$parent.") }
            .toSet()
    }

    private fun projectConfigFiles(): List<ConfigFileInfo> {
        // Trimming makes "/config/" and "config" the same folder.
        val directory = settings.state.configDirectory.trim('/')
        val folder = settings.getProjectFile(directory) ?: return emptyList()
        // Only PHP files directly in the folder count; subfolders are not read.
        return folder.children
            .filter { !it.isDirectory && it.extension == "php" }
            .map { ConfigFileInfo("$directory/${it.name}", it.nameWithoutExtension) }
    }

    private fun packageConfigFiles(): List<ConfigFileInfo> =
        vendorProviderPaths("mergeConfigFrom").map { (name, path) -> ConfigFileInfo(path, name) }

    /**
     * The `[method](<path>, '<name>')` calls of the service providers under the vendor folder: each
     * name with the project path of the file or folder that the path argument gives.
     */
    fun vendorProviderPaths(method: String): List<Pair<String, String>> {
        // Without a vendor folder there are no package providers to read.
        val vendor = settings.getProjectFile(settings.vendorPathDir) ?: return emptyList()
        return settings.phpIndex.getAllSubclasses("\\Illuminate\\Support\\ServiceProvider")
            .filter { provider -> provider.containingFile?.virtualFile?.let { VfsUtilCore.isAncestor(vendor, it, true) } == true }
            .flatMap { provider -> PsiTreeUtil.findChildrenOfType(provider, MethodReference::class.java) }
            .filter { it.name == method }
            .mapNotNull { call ->
                val name = call.getParameter(1).getStaticStringValue() ?: return@mapNotNull null
                // `__DIR__` in the path argument stands for this folder, the one holding the
                // provider's file.
                val directory = call.containingFile?.virtualFile?.parent ?: return@mapNotNull null
                val path = stringValue(call.getParameter(0), directory) ?: return@mapNotNull null
                // normalize() resolves the `/../` steps. A path with nothing on disk drops the
                // call.
                val file = LocalFileSystem.getInstance().findFileByPath(File(path).normalize().path) ?: return@mapNotNull null
                // Files outside the project are dropped too.
                settings.getInProjectPath(file)?.let { name to it }
            }
    }

    /** The value of a `__DIR__.'/../config/x.php'` style argument, [directory] being the file's folder. */
    private fun stringValue(element: PsiElement?, directory: VirtualFile): String? = when (element) {
        is StringLiteralExpression -> element.contents
        is ConstantReference -> if (element.name == "__DIR__") directory.path else null
        is BinaryExpression -> {
            val left = stringValue(element.leftOperand, directory)
            val right = stringValue(element.rightOperand, directory)
            // Only `.` joins parts. Any other operator, or a part that is not static, makes the
            // whole value null: `__DIR__.'/../config/x.php'` in `/p/src` gives
            // `/p/src/../config/x.php`.
            if (left != null && right != null && element.operation?.text == ".") left + right else null
        }
        else -> null
    }
}
