package com.selvotec.plugin.generation.models.settings

/** One kind of code that the plug-in can generate. */
abstract class CodeGenerationSettings
