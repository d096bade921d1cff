// Stand-in for the PHP plug-in's method declared by a PHPDoc @method tag.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Method;

public interface PhpDocMethod extends Method {
}
