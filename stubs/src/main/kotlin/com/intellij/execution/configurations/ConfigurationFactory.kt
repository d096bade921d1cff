// Stand-in for the IntelliJ Platform's run configuration factory: a type only.
package com.intellij.execution.configurations

open class ConfigurationFactory
