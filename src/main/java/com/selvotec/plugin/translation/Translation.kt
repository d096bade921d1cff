package com.selvotec.plugin.translation

import com.google.gson.JsonParser
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.config.ConfigKeyCollector
import com.selvotec.plugin.config.getConfigArray
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

/** Translation keys in the first argument of the translation helpers and of the Lang facade. */
object Translation {
    /** The keys' completion, which the custom config's `translationKey` kind uses too. */
    val keys: StringCompletion = CommonStringCompletion(TranslationKeys)

    /**
     * Argument 1 is the first argument: a call of __, trans or trans_choice, or Lang::get, has or
     * choice.
     */
    val completion: StringInParameterListCompletion<StringCompletion> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                conditionAny(
                    functionParameterCondition(1, "__", "trans", "trans_choice"),
                    conditionAll(methodParameterCondition(1, "get", "has", "choice"), FacadeNameCondition("Lang")),
                ),
                keys,
            )
        )
    )
}

/**
 * The keys of `lang/`: `file.dotted.key` of each `<locale>/file.php` array (a nested array and each
 * of its keys), and the keys of each `<locale>.json`. A key leads to its entry in every locale.
 */
private object TranslationKeys : CompletionData {
    override val name: String = "Translation keys"

    /**
     * Keys are gathered anew on each call; a key found in several locales is offered once.
     */
    override fun getStrings(context: CompletionContext): List<CompletionString> =
        keys(context.settings).keys.map { CompletionString(it) }

    /**
     * Null for an unknown key; a known key leads to its entry in every locale.
     */
    override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? = keys(context.settings)[s]

    private fun keys(settings: LaravelIdeaSettings): Map<String, List<PsiElement>> {
        // A linked map keeps keys in the order the lang folder yields them.
        val keys = linkedMapOf<String, MutableList<PsiElement>>()
        val psiManager = PsiManager.getInstance(settings.project)
        // No lang folder gives no keys.
        for (file in settings.getProjectFile("lang")?.children.orEmpty()) {
            // Each folder is a locale; only its top-level PHP files are read, subfolders are not
            // walked.
            if (file.isDirectory) {
                for (php in file.children.filter { it.extension == "php" }) {
                    val array = (psiManager.findFile(php) as? PhpFile)?.getConfigArray()
                    // Keys are prefixed with the file name: key welcome of messages.php becomes
                    // messages.welcome.
                    if (array != null) ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS.collectKeys("${php.nameWithoutExtension}.", array) { key, entry ->
                        keys.getOrPut(key) { mutableListOf() }.add(entry)
                    }
                }
            } else if (file.extension == "json") {
                // A JSON key leads to its file: its own element would need the JSON language tree.
                val json = psiManager.findFile(file) ?: continue
                val names = try {
                    // Only top-level keys count; a file that is not a JSON object also throws and
                    // is skipped.
                    JsonParser.parseString(json.text).asJsonObject.keySet()
                } catch (e: RuntimeException) {
                    emptySet() // a file being edited may not parse yet
                }
                // The same key in several locale files adds each file.
                names.forEach { keys.getOrPut(it) { mutableListOf() }.add(json) }
            }
        }
        return keys
    }
}
