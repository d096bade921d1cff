/*
 * Lets Find Usages on a Livewire component's field or method also report where that member is used
 * in the component's view files. For a member of a recognised component class, the search covers
 * that class and all its subclasses and asks the Livewire settings for each class's views. It then
 * scans those views in two independent passes: one for PHP variables and `$this` field references,
 * and one for `wire:` attributes. Each hit is wrapped in a UsageInfo and passed to the processor.
 * All PSI access happens inside one synchronous read action.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.blade.html.BladeHTMLLanguage
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.packages.getPackageIfEnabled

class LivewireComponentMemberUsageSearcher : CustomUsageSearcher() {
    override fun processElementUsages(
        element: PsiElement,
        processor: Processor<in Usage>,
        options: FindUsagesOptions
    ) {
        // Only fields and methods can be component members, so every other element gets no results
        // from this searcher.
        if (element !is Field && element !is Method) return

        // Each return@reaction ends the search with nothing reported. This happens when there are
        // no Laravel settings, the Livewire package is disabled, the member has no containing
        // class, or the class is not a component.
        return runReadActionSync reaction@{
            val settings = element.laravelSettings() ?: return@reaction
            val livewireSettings = getPackageIfEnabled<LivewireSettings>(settings) ?: return@reaction
            val member = element as PhpClassMember
            val componentClass = member.containingClass ?: return@reaction
            if (!livewireSettings.isComponentClass(componentClass)) {
                return@reaction
            }
            // Subclasses inherit the member and can have their own views, so usages there also
            // refer to this member.
            val componentClassWithSubclasses = listOf(componentClass) +
                settings.phpIndex.getAllSubPhpClasses(componentClass.fqn)

            // Both passes can apply to one member. For example, a public non-static field is
            // reported both as a view variable and through wire:model attributes.
            if (canBeUsedAsViewVariable(member, livewireSettings)) {
                componentClassWithSubclasses
                    .flatMap {
                        findMemberUsages(it, member, livewireSettings, settings)
                    }
                    .forEach { processor.process(UsageInfo2UsageAdapter(UsageInfo(it))) }
            }

            if (canBeUsedInWireAttribute(member)) {
                componentClassWithSubclasses
                    .flatMap {
                        findWireAttributeUsages(it, member, livewireSettings, settings)
                    }
                    .forEach { processor.process(UsageInfo2UsageAdapter(UsageInfo(it))) }
            }
        }
    }

    /**
     * Names starting with "__" never qualify. Fields must be public and non-static. Methods count
     * only when the settings treat them as computed methods.
     */
    private fun canBeUsedAsViewVariable(element: PhpClassMember, livewireSettings: LivewireSettings): Boolean {
        val name = element.name
        if (name.startsWith("__")) {
            return false
        }
        return when (element) {
            is Field -> element.modifier.isPublic && !element.modifier.isStatic
            is Method -> livewireSettings.components.isComputedMethod(element)
            else -> false
        }
    }

    private fun findMemberUsages(
        phpClass: PhpClass,
        element: PhpClassMember,
        livewireSettings: LivewireSettings,
        settings: LaravelIdeaSettings
    ): List<PsiElement> {
        return livewireSettings.components
            .getComponentViews(phpClass, settings)
            .flatMap { findComponentMemberUsagesInView(it, element) }
    }

    /**
     * Variables match by name alone, so a field or method `count` matches every `$count` in the
     * view. Field references match only when the receiver is `$this`.
     */
    private fun findComponentMemberUsagesInView(view: PsiFile, element: PhpClassMember): List<PsiElement> {
        val result = mutableListOf<PsiElement>()
        when (view) {
            is PhpFile -> {
                result.addAll(
                    PsiTreeUtil.collectElementsOfType(view, Variable::class.java)
                        .filter { it.name == element.name }
                )
                if (element is Field) {
                    result.addAll(
                        PsiTreeUtil.collectElementsOfType(view, FieldReference::class.java)
                            .filter { it.name == element.name && PhpLangUtil.isThisReference(it.classReference) }
                    )
                }
            }
            else -> {
                // Views that are not PHP files are searched through the PHP pieces returned by
                // getAllPhpFiles. If the project has no Blade settings, such a view yields no
                // usages.
                BladeSettings.getInstance(view.project) ?: return listOf()

                view.getAllPhpFiles().forEach {
                    result.addAll(
                        PsiTreeUtil.collectElementsOfType(it, Variable::class.java)
                            .filter { it.name == element.name }
                    )
                    if (element is Field) {
                        result.addAll(
                            PsiTreeUtil.collectElementsOfType(it, FieldReference::class.java)
                                .filter { it.name == element.name && PhpLangUtil.isThisReference(it.classReference) }
                        )
                    }
                }
            }
        }
        return result
    }

    /**
     * Unlike the view-variable check, any public non-static method qualifies here, not only
     * computed ones.
     */
    private fun canBeUsedInWireAttribute(element: PhpClassMember): Boolean {
        val name = element.name
        if (name.startsWith("__")) {
            return false
        }
        return when (element) {
            is Field -> element.modifier.isPublic && !element.modifier.isStatic
            is Method -> element.access.isPublic && !element.isStatic
            else -> false
        }
    }

    private fun findWireAttributeUsages(
        phpClass: PhpClass,
        element: PhpClassMember,
        livewireSettings: LivewireSettings,
        settings: LaravelIdeaSettings
    ): List<PsiElement> {
        return livewireSettings.components
            .getComponentViews(phpClass, settings)
            .flatMap { findWireAttributeUsagesInView(it, element, livewireSettings) }
    }

    private fun findWireAttributeUsagesInView(
        view: PsiFile,
        element: PhpClassMember,
        livewireSettings: LivewireSettings
    ): List<PsiElement> {
        // Attributes are read from the view's Blade HTML tree. A view without that tree yields
        // nothing.
        val xmlFile = view.viewProvider.getPsi(BladeHTMLLanguage.INSTANCE) ?: return listOf()
        val attributes = PsiTreeUtil.collectElementsOfType(xmlFile, XmlAttribute::class.java)
            .filter { it.name.startsWith("wire:") }
        // Returning early here also means the model map is never built for views without `wire:`
        // attributes.
        if (attributes.isEmpty()) return listOf()

        val result = mutableListOf<PsiElement>()
        // The map is built lazily, at most once per view, and only if a model attribute is reached
        // while searching for a field.
        val models by lazy {
            livewireSettings.components.getComponentModelsForFile(view)
        }

        for (attribute in attributes) {
            // Attribute names that LivewireAttribute.create does not recognise are skipped.
            val attrType = LivewireAttribute.create(attribute.name) ?: continue
            val valueElement = attribute.valueElement ?: continue
            val rawValue = attribute.value ?: continue
            // A model attribute's value is looked up in the model map and kept only if it resolves
            // to this field. For example, wire:model="name" counts when the map's "name" entry is
            // equivalent to the field. A method attribute instead matches when the first word of
            // its value equals the method name.
            if (attrType == LivewireAttribute.MODEL && element is Field) {
                val target = models[rawValue] ?: continue
                if (target.isEquivalentTo(element)) {
                    // The value element is recorded rather than the whole attribute, so the usage
                    // points at the member name in the value.
                    result.add(valueElement)
                }
            } else if (attrType == LivewireAttribute.METHOD && element is Method && rawValue.getFirstWord() == element.getName()) {
                result.add(valueElement)
            }
        }
        return result
    }
}
