package com.selvotec.plugin.extension

/** A settings bean stored under its class name: renaming or moving it would lose the stored values. */
@Target(AnnotationTarget.CLASS)
annotation class FixedClass
