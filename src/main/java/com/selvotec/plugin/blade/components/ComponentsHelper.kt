/*
 * Helpers for class-based Blade components. One checks whether a PHP class extends Illuminate's
 * View Component. The other walks a directory tree and turns each PHP file under it into a
 * dot-separated tag name.
 */
package com.selvotec.plugin.blade.components

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isExtends
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.nullize

fun PhpClass.isBladeComponent() = this.isExtends("\\Illuminate\\View\\Component")

/**
 * For example, Forms/InputField.php becomes the relative path Forms.InputField.php and then
 * Forms.InputField. Each segment is then converted separately with getBladeTagNameFromClass.
 */
fun getClassComponentNames(directory: VirtualFile): List<String> {
    val componentsRawNames = linkedListOf<String>()

    VfsUtilCore.visitChildrenRecursively(directory, object : VirtualFileVisitor<Unit>() {
        // 迭代遍历 directory 所有子文件

        override fun visitFile(file: VirtualFile): Boolean {
            if (!file.isDirectory) {
                // Path segments are joined with dots, so a dot inside a file name also splits into
                // an extra segment later. Files with no relative path are skipped.
                val filename = VfsUtil.getRelativePath(file, directory, '.')?.nullize() ?: return true

                // 跳过不以 .php 结尾的文件

                if (!filename.endsWith(".php")) {
                    return true
                }

                componentsRawNames.add(filename.removeSuffix(".php"))
            }

            // Returning true lets the visitor keep descending into subdirectories.
            return true
        }
    })

    // 将路径的每一段类名转换为 Blade 标签名
    return componentsRawNames.map { componentName ->
        componentName.split(".").joinToString(".") {
            getBladeTagNameFromClass(it)
        }
    }
}
