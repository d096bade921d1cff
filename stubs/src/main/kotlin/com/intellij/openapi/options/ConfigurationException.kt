// Stand-in for the IntelliJ Platform's refused settings: apply throws it, and the settings page shows its message.
package com.intellij.openapi.options

class ConfigurationException(message: String) : Exception(message)
