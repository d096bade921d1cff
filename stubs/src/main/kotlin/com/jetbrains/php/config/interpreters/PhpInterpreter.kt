// Stand-in for the PHP plug-in's interpreter: the PHP executable at [homePath].
package com.jetbrains.php.config.interpreters

class PhpInterpreter(val homePath: String)
