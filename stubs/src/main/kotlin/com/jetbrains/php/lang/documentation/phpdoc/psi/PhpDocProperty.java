// Stand-in for the PHP plug-in's property declared by a PHPDoc @property tag.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Field;

public interface PhpDocProperty extends Field {
}
