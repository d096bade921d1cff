// Stand-in for the IntelliJ Platform's PSI file: the root of a parsed file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
    PsiFile[] EMPTY_ARRAY = new PsiFile[0];

    PsiDirectory getParent();

    VirtualFile getVirtualFile();

    PsiFile getOriginalFile();

    String getName();

    FileViewProvider getViewProvider();
}
