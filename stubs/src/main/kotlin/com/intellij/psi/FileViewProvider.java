// Stand-in for the IntelliJ Platform's file view provider: the trees of one file, one per language
// (a Blade file has its Blade/HTML tree and the PHP tree of its PHP parts).
package com.intellij.psi;

import com.intellij.lang.Language;

import java.util.List;

public interface FileViewProvider {
    List<PsiFile> getAllFiles();

    PsiFile getPsi(Language language);
}
