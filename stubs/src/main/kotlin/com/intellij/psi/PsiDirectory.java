// Stand-in for the IntelliJ Platform's PSI directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiFileSystemItem {
    VirtualFile getVirtualFile();

    PsiDirectory getParentDirectory();

    PsiFile[] getFiles();

    PsiDirectory[] getSubdirectories();

    PsiFile findFile(String name);

    PsiDirectory findSubdirectory(String name);
}
