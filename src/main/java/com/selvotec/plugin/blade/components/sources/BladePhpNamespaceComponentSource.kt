package com.selvotec.plugin.blade.components.sources

/** Class components under a PHP [namespace] (with its leading `\`). */
class BladePhpNamespaceComponentSource(val namespace: String)
