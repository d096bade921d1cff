/*
 * File-based index that maps each indexed file to the view names PhpViewUsagesProvider.viewNames
 * finds in it; the values are null, so only the keys carry data.
 */
package com.selvotec.plugin.views.usages

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID

/** Indexes the view names that PHP and Blade files use; [PhpViewUsagesProvider] reads the keys. */
class PhpViewUsages : FileBasedIndexExtension<String, Void?>() {
    companion object {
        val INDEX_KEY: ID<String, Void?> = ID.create("selvotec.view_usages")
    }

    override fun getName(): ID<String, Void?> = INDEX_KEY

    /**
     * Blade files end in .blade.php, so their extension is php and they pass this filter too.
     */
    override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { it.extension == "php" }

    override fun getIndexer(): DataIndexer<String, Void?, FileContent> = DataIndexer { content ->
        PhpViewUsagesProvider.viewNames(content.psiFile).associateWith { null }
    }
}
