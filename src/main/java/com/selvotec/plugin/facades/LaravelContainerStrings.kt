package com.selvotec.plugin.facades

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable

/**
 * Indexes the names bound in the container in PHP files: name to the start offsets of the name
 * literals. Types are not resolved while indexing, so the receiver is judged by its form:
 * `$this->app`, `app()` or a `$app` variable (as in binding closures).
 */
class LaravelContainerStrings : FileBasedIndexExtension<String, List<Int>>() {
    /**
     * The companion holds the index id that readers such as ContainerStringsCompletion use, and
     * the table of bound-name argument positions.
     */
    companion object {
        val INDEX_KEY: ID<String, List<Int>> = ID.create("selvotec.container_strings")

        /** The argument holding the bound name; `alias($abstract, $alias)` binds its second. */
        private val nameArgument = mapOf("bind" to 0, "singleton" to 0, "scoped" to 0, "instance" to 0, "alias" to 1)
    }

    override fun getName(): ID<String, List<Int>> = INDEX_KEY

    override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { it.extension == "php" }

    /**
     * Collects one entry per call whose name is in the table, whose receiver looks like the
     * container and whose name argument is a string literal. A name bound twice in a file keeps
     * both offsets, e.g. `cache` to `[40, 120]`.
     */
    override fun getIndexer(): DataIndexer<String, List<Int>, FileContent> = DataIndexer { content ->
        PsiTreeUtil.findChildrenOfType(content.psiFile, MethodReference::class.java).mapNotNull { call ->
            val index = nameArgument[call.name] ?: return@mapNotNull null
            // A static call such as `App::bind(...)` has a class reference as its receiver and
            // falls to `else`, so it is not indexed.
            if (!isContainer(call.classReference)) return@mapNotNull null
            call.getParameter(index) as? StringLiteralExpression
        }.groupBy({ it.contents }, { it.textRange.startOffset })
    }

    private fun isContainer(receiver: PhpExpression?): Boolean = when (receiver) {
        is FieldReference -> receiver.name == "app"
        is Variable -> receiver.name == "app"
        // A method call is a FunctionReference too; only the plain app() helper counts.
        is MethodReference -> false
        is FunctionReference -> receiver.name == "app" && receiver.parameters.isEmpty()
        else -> false
    }
}
