package com.selvotec.plugin.eloquent.factory

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

// Bridge: the two factory lookups the model wrapper calls, until EloquentFactory.kt joins the build
// with the factory completions; delete this file then.
object EloquentFactory {
    class FactoryModelGuess(val modelFqn: List<Fqn>)

    /** The factory's `$model`, else its name: `PostFactory` makes `\App\Models\Post`. */
    fun guessModelForFactoryClass(factoryClass: PhpClass, settings: LaravelIdeaSettings): FactoryModelGuess? {
        val model = factoryClass.findOwnFieldByName("model", false)?.defaultValue.getStringValue()?.value
            ?: factoryClass.name.removeSuffix("Factory").takeIf { it != factoryClass.name }?.let { settings.appNamespaceFqn + "\\Models\\" + it }
        return model?.let { FactoryModelGuess(listOf(Fqn(it.getNormalizedNamespace()))) }
    }

    fun getEloquentInfoFromFactory(types: Collection<String>, phpIndex: PhpIndex, settings: LaravelIdeaSettings): EloquentInfo? =
        types.firstNotNullOfOrNull { type ->
            phpIndex.getClassesByFQN(type).firstNotNullOfOrNull { guessModelForFactoryClass(it, settings)?.modelFqn?.eloquentInfo(phpIndex) }
        }
}
