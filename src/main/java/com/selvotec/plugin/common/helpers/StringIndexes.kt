package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID

// Lookups in the plug-in's string-keyed file indexes, over the whole project with its vendor folder,
// where packages keep their own classes.

fun <V> getAllStringIndexKeys(project: Project, id: ID<String, V>): Collection<String> =
    FileBasedIndex.getInstance().getAllKeys(id, project)

/** One value for each file that holds [key]. */
fun <V> getAllStringIndexValues(project: Project, id: ID<String, V>, key: String): List<V> =
    FileBasedIndex.getInstance().getValues(id, key, GlobalSearchScope.allScope(project))

/**
 * Only the files, not where in them; getStringIndexElements reads each file's own data for the
 * offsets.
 */
fun <V> getStringIndexKeyFiles(project: Project, id: ID<String, V>, key: String): Collection<VirtualFile> =
    FileBasedIndex.getInstance().getContainingFiles(id, key, GlobalSearchScope.allScope(project))

/** The [type] elements at the start offsets that an index of offsets keeps under [key]. */
fun <T : PsiElement> getStringIndexElements(project: Project, id: ID<String, List<Int>>, key: String, type: Class<T>): List<T> =
    getStringIndexKeyFiles(project, id, key).flatMap { file ->
        val psiFile = PsiManager.getInstance(project).findFile(file) ?: return@flatMap emptyList()
        // The file's own map is read for the key; a file holding no value under it gives no
        // offsets.
        FileBasedIndex.getInstance().getFileData(id, file, project)[key].orEmpty().mapNotNull {
            // The offset points at a leaf token; walking up, the leaf itself included, reaches the
            // indexed call. An offset with no such element above it is dropped.
            PsiTreeUtil.getParentOfType(psiFile.findElementAt(it), type, false)
        }
    }
