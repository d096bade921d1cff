package com.selvotec.plugin.generation.codeGenerators

/** Writes the files of one generation; runs in a write action. */
interface CodeGenerator {
    /**
     * Takes no arguments; the name and options reach the generator through its constructor.
     */
    fun generateCode()
}
