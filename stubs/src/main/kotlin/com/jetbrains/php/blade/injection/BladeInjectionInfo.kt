// Stand-in for the Blade plug-in's directive injection info: how a custom directive's arguments are
// taken as PHP. Only its type is used; the stand-in parser takes every directive's arguments as PHP.
package com.jetbrains.php.blade.injection

class BladeInjectionInfo
