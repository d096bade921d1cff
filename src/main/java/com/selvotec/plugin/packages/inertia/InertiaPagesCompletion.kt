package com.selvotec.plugin.packages.inertia

import com.selvotec.plugin.extension.customConfig.models.completion.registrars.DirectoryFilesCompletion

/** Inertia page names: the components under `resources/js/Pages` without their extension, e.g. `Users/Index`. */
class InertiaPagesCompletion : DirectoryFilesCompletion(true, null, listOf("resources/js/Pages")) {
    /**
     * `Users/Index.vue` gives `Users/Index`, and a name with no dot stays whole. Only the last
     * extension is cut, so `Users/Index.test.vue` gives `Users/Index.test`.
     */
    override fun clear(path: String): String = path.substringBeforeLast('.')
}
