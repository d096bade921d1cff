package com.selvotec.plugin.authorization.policies.discovery

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.elements.PhpClass

/**
 * Indexes policy classes (named `*Policy`): FQN to `"method|flag"` for each public method, where
 * flag `1` marks a method that takes only the user, `0` one that also takes the model.
 */
class PoliciesIndex : FileBasedIndexExtension<String, Set<String>>() {
    /**
     * The key AutoDiscoveryPolicies reads with; any other ID would leave its lookups empty.
     */
    override fun getName(): ID<String, Set<String>> = AutoDiscoveryPolicies.INDEX_KEY

    /**
     * Every `.php` file is indexed; the class-name filter below keeps only the policies.
     */
    override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { it.extension == "php" }

    /**
     * Flag example: `view(User $u, Post $p)` gives `view|0`, `viewAny(User $u)` gives `viewAny|1`;
     * a method with no parameters also gets `1`.
     */
    override fun getIndexer(): DataIndexer<String, Set<String>, FileContent> = DataIndexer { content ->
        PsiTreeUtil.findChildrenOfType(content.psiFile, PhpClass::class.java)
            .filter { it.name.endsWith("Policy") }
            .associate { policy ->
                // Own methods only: an indexer sees one file, so inherited ones can't be resolved here.
                policy.fqn to policy.ownMethods
                    .filter { it.access.isPublic && !it.isStatic && !it.name.startsWith("__") }
                    .map { "${it.name}|${if (it.parameters.size > 1) "0" else "1"}" }
                    .toSet()
            }
    }
}
