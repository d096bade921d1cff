// Stand-in for the IntelliJ Platform's PSI file-system item (file or directory).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiNamedElement {
    VirtualFile getVirtualFile();

    boolean isDirectory();

    default boolean isWritable() {
        VirtualFile file = getVirtualFile();
        return file != null && file.isWritable();
    }
}
