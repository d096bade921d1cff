package com.selvotec.plugin.generation.models.settings

import com.selvotec.plugin.generation.models.options.CodeGenerationOption

/** One kind of code that the plug-in can generate. */
abstract class CodeGenerationSettings {
    /** What options and saved choices know the generation by: `createLivewireComponent`. */
    abstract val id: String

    /** The choices its dialog offers besides the name. */
    open val options: List<CodeGenerationOption> get() = emptyList()
}
