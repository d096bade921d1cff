// Stand-in for the IntelliJ Platform's persisted-state annotations: name a component's state and its
// storage file. The stand-in keeps state for the run only.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [])

annotation class Storage(val value: String = "")
