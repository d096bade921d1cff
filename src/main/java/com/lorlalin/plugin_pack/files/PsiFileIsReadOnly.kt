package com.lorlalin.plugin_pack.files

import com.intellij.psi.PsiFileSystemItem

/** A file or folder that may not be written to. */
class PsiFileIsReadOnly(item: PsiFileSystemItem) : RuntimeException("${item.name} is read-only")
