package com.selvotec.plugin.files.path

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.files.RelativePathCompletion

/**
 * Paths for the framework's `*_path()` helpers, relative to the folders [dirs] reads from the
 * settings on each use (so a moved app or config folder is followed).
 */
class LaravelPathCompletion(dirs: (LaravelIdeaSettings) -> List<String>) : RelativePathCompletion({ dirs(it.settings) }) {
    /** A fixed folder relative to the project root; `""` is the root itself. */
    constructor(baseDir: String) : this({ listOf(baseDir) })
}
