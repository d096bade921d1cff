// Stand-in for the IntelliJ Platform's credential keys and values.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String, val userName: String? = null)

class Credentials(val userName: String?, val password: String?) {
    fun getPasswordAsString(): String? = password
}

fun generateServiceName(subsystem: String, key: String): String = "IntelliJ Platform $subsystem — $key"
