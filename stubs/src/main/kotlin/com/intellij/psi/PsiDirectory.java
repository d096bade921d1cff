// Stand-in for the IntelliJ Platform's PSI directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiFileSystemItem {
    VirtualFile getVirtualFile();

    PsiDirectory[] getSubdirectories();

    PsiFile findFile(String name);

    PsiDirectory createSubdirectory(String name);

    /** Adds a file made by PsiFileFactory to this directory; returns the added file. */
    PsiElement add(PsiElement element);
}
