// Stand-in for the IntelliJ Platform's credential keys and values.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String)

/**
 * userName is dropped here; the platform's Credentials keeps it as userName.
 */
class Credentials(userName: String?, val password: String?)

fun generateServiceName(subsystem: String, key: String): String = "IntelliJ Platform $subsystem — $key"
