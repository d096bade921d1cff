// Stand-in for the IntelliJ Platform's file-based indexes: runs the plug-in's registered index
// extensions over the project's files, on demand, and keeps each file's data until it changes.
package com.intellij.util.indexing

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import java.util.concurrent.ConcurrentHashMap

class ID<K, V> private constructor(val name: String) {
    companion object {
        private val ids = ConcurrentHashMap<String, ID<*, *>>()

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <K, V> create(name: String): ID<K, V> = ids.getOrPut(name) { ID<K, V>(name) } as ID<K, V>
    }

    override fun toString() = name
}

/** The input of an indexer: one file with its tree. */
class FileContent(file: VirtualFile, val psiFile: PsiFile, project: Project)

fun interface DataIndexer<K, V, I> {
    fun map(inputData: I): Map<K, V>
}

abstract class FileBasedIndexExtension<K, V> {
    abstract fun getName(): ID<K, V>
    abstract fun getIndexer(): DataIndexer<K, V, FileContent>
    abstract fun getInputFilter(): FileBasedIndex.InputFilter
}

class FileBasedIndex private constructor() {
    companion object {
        private val instance = FileBasedIndex()

        @JvmStatic
        fun getInstance(): FileBasedIndex = instance
    }

    fun interface InputFilter {
        fun acceptInput(file: VirtualFile): Boolean
    }

    private val data = ConcurrentHashMap<Pair<ID<*, *>, VirtualFile>, Pair<Long, Map<*, *>>>()

    @Suppress("UNCHECKED_CAST")
    private fun <K, V> extension(id: ID<K, V>): FileBasedIndexExtension<K, V> =
        PluginManager.extensionsOf("com.intellij.fileBasedIndex").map { it.instance as FileBasedIndexExtension<*, *> }
            .first { it.getName() == id } as FileBasedIndexExtension<K, V>

    /** The index data of one file, computed anew when the file changed. */
    @Suppress("UNCHECKED_CAST")
    fun <K, V> getFileData(id: ID<K, V>, file: VirtualFile, project: Project): Map<K, V> {
        val extension = extension(id)
        if (!extension.getInputFilter().acceptInput(file)) return emptyMap()
        val stamp = file.modificationStamp
        data[id to file]?.let { (known, map) -> if (known == stamp) return map as Map<K, V> }
        val psiFile = PsiManager.getInstance(project).findFile(file) ?: return emptyMap()
        val map = extension.getIndexer().map(FileContent(file, psiFile, project))
        data[id to file] = stamp to map
        return map
    }

    /** The project's files, outside .git and node_modules. */
    private fun projectFiles(project: Project): List<VirtualFile> {
        val files = mutableListOf<VirtualFile>()
        VfsUtilCore.visitChildrenRecursively(project.baseDir, object : VirtualFileVisitor<Any>() {
            override fun visitFile(file: VirtualFile): Boolean {
                if (file.isDirectory) return file.name != ".git" && file.name != "node_modules"
                files.add(file)
                return true
            }
        })
        return files
    }

    /** Every key of the index data of the project's files. */
    fun <K, V> getAllKeys(id: ID<K, V>, project: Project): Collection<K> =
        projectFiles(project).flatMapTo(linkedSetOf()) { getFileData(id, it, project).keys }

    /** The files in [scope] whose index data hold [key]. */
    fun <K, V> getContainingFiles(id: ID<K, V>, key: K, scope: GlobalSearchScope): Collection<VirtualFile> {
        val project = scope.project ?: return emptyList()
        return projectFiles(project).filter { scope.contains(it) && key in getFileData(id, it, project) }
    }

    /** Drops the kept data of [id], to be computed anew; an ID that no index is registered with has none. */
    fun requestRebuild(id: ID<*, *>) {
        data.keys.removeIf { it.first == id }
    }

    /** The values of [key], one for each file in [scope] that holds it. */
    fun <K, V> getValues(id: ID<K, V>, key: K, scope: GlobalSearchScope): List<V> =
        getContainingFiles(id, key, scope).mapNotNull { getFileData(id, it, scope.project!!)[key] }
}
