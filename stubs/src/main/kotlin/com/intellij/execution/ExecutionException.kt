// Stand-in for the IntelliJ Platform's execution basics: the failure of a run and the executor kind.
package com.intellij.execution

class ExecutionException(message: String?) : Exception(message)

abstract class Executor
