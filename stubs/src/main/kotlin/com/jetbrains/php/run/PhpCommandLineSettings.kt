// Stand-in for the PHP plug-in's run command line settings: a type only (no options are set here).
package com.jetbrains.php.run

class PhpCommandLineSettings
