// Stand-in for the PHP plug-in's PHP file: the root of a parsed .php file.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiFile;

public interface PhpFile extends PsiFile {
}
