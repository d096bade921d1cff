package com.selvotec.plugin.misc

import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion

/** The table of string completions of no other area; nothing is known to belong here yet, so it is empty. */
object MiscCompletions {
    /**
     * Callers may query it as any other table; with no entries it completes nothing.
     */
    val completion: StringInParameterListCompletion<StringCompletion> = StringInParameterListCompletion()
}
