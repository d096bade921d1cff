// Stand-in for the IntelliJ Platform's credential store: keeps secrets in memory for the run.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe {
    companion object {
        @JvmStatic
        val instance = PasswordSafe()
    }

    private val secrets = ConcurrentHashMap<CredentialAttributes, Credentials>()

    /** Null credentials forget what was stored under [attributes]. */
    fun set(attributes: CredentialAttributes, credentials: Credentials?) {
        if (credentials == null) secrets.remove(attributes) else secrets[attributes] = credentials
    }

    fun getPassword(attributes: CredentialAttributes): String? = secrets[attributes]?.password
}
