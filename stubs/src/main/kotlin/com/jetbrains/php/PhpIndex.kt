// Stand-in for the PHP plug-in's index: classes, interfaces, traits, enums and functions of every .php file under the project folder (vendor included), refreshed when a file changes.
package com.jetbrains.php

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl
import java.io.File

/**
 * Unlike the PHP plug-in's PhpIndex, which answers from the IDE's file-based indexes, this stub
 * finds declarations by walking the project folder on disk and parsing each .php file it lists,
 * skipping .blade.php files and any node_modules or .git directory.
 */
class PhpIndex(private val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PhpIndex = project.getService(PhpIndex::class.java)

        private val skippedDirectories = setOf("node_modules", ".git")
    }

    private class Entry(val psi: PsiFile, val classes: List<PhpClass>, val functions: List<Function>)

    private val entries = LinkedHashMap<File, Entry>()

    private var byFqn: Map<String, List<PhpClass>> = emptyMap()
    private var functionsByFqn: Map<String, List<Function>> = emptyMap()
    private var children: Map<String, List<PhpClass>> = emptyMap()

    /** A listed directory: its modification time when listed, its .php files and its subdirectories. */
    private class Listing(val stamp: Long, val files: List<File>, val directories: List<File>)

    private val listings = HashMap<File, Listing>()

    /** The .php files under the project folder; a directory is listed again only when its modification time changed. */
    private fun listFiles(): List<File> {
        val root = project.basePath?.let(::File) ?: return emptyList()
        val result = ArrayList<File>()
        val seen = HashSet<File>()
        fun walk(dir: File) {
            seen.add(dir)
            val stamp = dir.lastModified()
            val listing = listings[dir]?.takeIf { it.stamp == stamp } ?: run {
                val children = (dir.listFiles() ?: emptyArray()).sortedBy { it.name }
                Listing(
                    stamp,
                    children.filter { it.isFile && it.name.endsWith(".php") && !it.name.endsWith(".blade.php") },
                    children.filter { it.isDirectory && it.name !in skippedDirectories },
                ).also { listings[dir] = it }
            }
            result.addAll(listing.files)
            listing.directories.forEach(::walk)
        }
        walk(root)
        listings.keys.retainAll(seen)
        return result
    }

    /** Re-reads the files whose tree changed (edited, reparsed, added or deleted) and rebuilds the maps. */
    @Synchronized
    private fun refresh() {
        val files = listFiles()
        val manager = PsiManager.getInstance(project)
        var changed = entries.keys.retainAll(files.toSet())
        for (file in files) {
            val vf = LocalFileSystem.getInstance().findFileByIoFile(file) ?: continue
            val psi = manager.findFile(vf) ?: continue
            if (entries[file]?.psi === psi) continue
            entries[file] = collect(psi)
            changed = true
        }
        if (changed || byFqn.isEmpty() && entries.isNotEmpty()) rebuildMaps()
    }

    private fun collect(psi: PsiFile): Entry {
        val classes = ArrayList<PhpClass>()
        val functions = ArrayList<Function>()
        fun walk(element: PsiElementBase) {
            for (child in element.allChildren) {
                if (child.isLeaf) continue
                if (child is PhpClass && !(child as PhpClassImpl).isAnonymous && child.name != null) classes.add(child)
                if (child is Function && child !is Method && !child.isClosure && child.name != null) functions.add(child)
                walk(child)
            }
        }
        if (psi is PhpFile) walk(psi as PsiElementBase)
        return Entry(psi, classes, functions)
    }

    private fun rebuildMaps() {
        val fqn = HashMap<String, MutableList<PhpClass>>()
        val fFqn = HashMap<String, MutableList<Function>>()
        val kids = HashMap<String, MutableList<PhpClass>>()
        for (entry in entries.values) {
            for (cls in entry.classes) {
                fqn.getOrPut(cls.fqn.lowercase()) { ArrayList() }.add(cls)
                val parents = LinkedHashSet<String>()
                cls.superFQN?.let(parents::add)
                parents.addAll(cls.interfaceNames)
                parents.forEach { kids.getOrPut(it.lowercase()) { ArrayList() }.add(cls) }
            }
            for (function in entry.functions) {
                fFqn.getOrPut(function.fqn.lowercase()) { ArrayList() }.add(function)
            }
        }
        byFqn = fqn
        functionsByFqn = fFqn
        children = kids
    }

    private fun key(fqn: String): String = ("\\" + fqn.removePrefix("\\")).lowercase()

    private fun classes(fqn: String): List<PhpClass> {
        // Every lookup first re-lists the folder and rereads changed files, so each query here
        // costs a walk of the project folder on disk.
        refresh()
        return byFqn[key(fqn)] ?: emptyList()
    }

    private fun isPlainClass(cls: PhpClass) = !cls.isInterface && !cls.isTrait

    fun getClassesByFQN(fqn: String?): Collection<PhpClass> = fqn?.let { classes(it).filter(::isPlainClass) } ?: emptyList()
    fun getAnyByFQN(fqn: String?): Collection<PhpClass> = fqn?.let { classes(it) } ?: emptyList()

    fun getFunctionsByFQN(fqn: String?): Collection<Function> {
        fqn ?: return emptyList()
        refresh()
        return functionsByFqn[key(fqn)] ?: emptyList()
    }

    /** Classes that extend or implement [fqn], directly or through other classes and interfaces. */
    fun getAllSubclasses(fqn: String?): Collection<PhpClass> {
        fqn ?: return emptyList()
        refresh()
        val result = LinkedHashSet<PhpClass>()
        val queue = ArrayDeque(listOf(key(fqn)))
        val seen = HashSet<String>()
        while (queue.isNotEmpty()) {
            val next = queue.removeFirst()
            if (!seen.add(next)) continue
            for (cls in children[next] ?: emptyList()) {
                if (result.add(cls)) queue.add(key(cls.fqn))
            }
        }
        return result
    }

    /** Calls [processor] with every subclass of [fqn] until it returns false. */
    fun processAllSubclasses(fqn: String?, processor: (PhpClass) -> Boolean): Boolean {
        for (cls in getAllSubclasses(fqn)) if (!processor(cls)) return false
        return true
    }
}
