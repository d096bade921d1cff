// Stand-in for the PHP plug-in's string literal element: single, double quoted, heredoc and nowdoc.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.TextRange;

public interface StringLiteralExpression extends PhpExpression {
    /** The text without quotes (heredoc/nowdoc: without the opening and closing lines), escapes kept. */
    String getContents();

    /** The range of the contents inside the element. */
    TextRange getValueRange();
}
