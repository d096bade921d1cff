/*
 * Builds the package-selection part of the Laravel project generator form and reports which
 * packages the user turned on. PackageCollection draws one group of InstallablePackage objects: an
 * optional heading, then rows holding two package panels each. Each panel's checkbox and Configure
 * link write straight into the package objects. enabledPackages reads those same objects back, so
 * it reflects every UI edit with no separate model.
 */
package com.selvotec.plugin.wizard

import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.wizard.packages.InstallableFilamentPackage
import com.selvotec.plugin.wizard.packages.InstallablePackage
import com.selvotec.plugin.wizard.packages.LaravelBoostPackage
import com.selvotec.plugin.wizard.packages.LaravelDuskPackage
import com.selvotec.plugin.wizard.packages.LaravelEnvoyPackage
import com.selvotec.plugin.wizard.packages.LaravelFolioPackage
import com.selvotec.plugin.wizard.packages.LaravelFortifyPackage
import com.selvotec.plugin.wizard.packages.LaravelHorizonPackage
import com.selvotec.plugin.wizard.packages.LaravelPromptsPackage
import com.selvotec.plugin.wizard.packages.LaravelSailPackage
import com.selvotec.plugin.wizard.packages.LaravelSanctumPackage
import com.selvotec.plugin.wizard.packages.LaravelScoutPackage
import com.selvotec.plugin.wizard.packages.LaravelSocialitePackage
import com.selvotec.plugin.wizard.packages.LaravelTelescopePackage
import com.selvotec.plugin.wizard.packages.spatie.SpatieBackupPackage
import com.selvotec.plugin.wizard.packages.spatie.SpatieMediaLibraryPackage
import com.selvotec.plugin.wizard.packages.spatie.SpatiePermissionPackage
import com.selvotec.plugin.wizard.packages.spatie.SpatieQueryBuilderPackage
import com.lorlalin.plugin_pack.container.createHelpLabel
import javax.swing.BoxLayout
import javax.swing.JPanel

class LaravelProjectPackages {
    /**
     * Groups packages under an optional heading, and a null name adds no heading row; the list
     * order is the display order.
     */
    private class PackageCollection(
        private val name: String?,
        private val packages: List<InstallablePackage>
    ) {
        /**
         * Appends rows to the caller's panel. For example, the 13 unnamed packages chunk into 7
         * rows, the last holding only the Telescope package, and the 4 Spatie packages fill 2
         * rows.
         */
        fun showPackages(panel: Panel, onChange: () -> Unit, settings: LaravelProjectGeneratorSettings) {
            name?.let {
                panel.row {
                    label(it)
                }
            }
            // Two packages per row
            packages.chunked(2).forEach {
                // chunked(2) never yields an empty chunk, so first() is always present; an empty
                // package list adds no rows.
                panel.row {
                    cell(getPackagePanel(it.first(), onChange, settings))
                    // Only the last chunk of an odd-sized list lacks a second element, and that
                    // row then gets one cell.
                    it.getOrNull(1)?.let { package1 ->
                        cell(getPackagePanel(package1, onChange, settings))
                    }
                }.layout(RowLayout.PARENT_GRID)
            }
        }

        /**
         * The result is in list order and matches the checkboxes, because they write to these same
         * package objects.
         */
        fun getEnabledPackages(): List<InstallablePackage> {
            return packages.filter(InstallablePackage::enabled)
        }

        private fun getPackagePanel(
            installablePackage: InstallablePackage,
            onChange: () -> Unit,
            settings: LaravelProjectGeneratorSettings
        ): JPanel {
            // The checkbox starts from the package's current flag, so a panel built again shows
            // earlier choices.
            val enabledCheckbox = JBCheckBox(installablePackage.name)
            enabledCheckbox.isSelected = installablePackage.enabled
            // The flag is updated before onChange runs, so a callback that reads enabledPackages
            // sees the new state.
            enabledCheckbox.addActionListener {
                installablePackage.enabled = enabledCheckbox.isSelected
                onChange()
            }
            return JPanel().apply {
                layout = BoxLayout(this, BoxLayout.X_AXIS)
                border = JBUI.Borders.empty()

                add(enabledCheckbox)
                add(createHelpLabel(installablePackage.description, enabledCheckbox, 5))

                // Only configurable packages get the link.
                if (installablePackage.isConfigurable) {
                    ActionLink("Configure") {
                        // Only a true result from the dialog enables the package; false leaves
                        // checkbox and flag unchanged.
                        if (installablePackage.showConfigurationDialog(settings)) {
                            // Setting isSelected in code does not fire the checkbox's action
                            // listener, so the flag is set and onChange is called here too.
                            enabledCheckbox.isSelected = true
                            installablePackage.enabled = true

                            onChange()
                        }
                    }.also {
                        // Adds 5 pixels of padding on the left and right only.
                        it.border = JBUI.Borders.empty(0, 5)
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * The order here sets both the form layout and the order of enabledPackages.
     */
    private val collections = listOf(
        PackageCollection(
            null,
            listOf<InstallablePackage>(
                LaravelBoostPackage(),
                InstallableFilamentPackage(),
                LaravelSailPackage(),
                LaravelDuskPackage(),
                LaravelEnvoyPackage(),
                LaravelFortifyPackage(),
                LaravelFolioPackage(),
                LaravelHorizonPackage(),
                LaravelSanctumPackage(),
                LaravelPromptsPackage(),
                LaravelScoutPackage(),
                LaravelSocialitePackage(),
                LaravelTelescopePackage()
            )
        ),
        PackageCollection(
            "Spatie packages",
            listOf(
                SpatiePermissionPackage(),
                SpatieMediaLibraryPackage(),
                SpatieQueryBuilderPackage(),
                SpatieBackupPackage(),
            )
        )
    )

    /**
     * Each call builds a new panel over the same package instances, so every panel shows and edits
     * the same flags.
     */
    fun getConfigurationPanel(settings: LaravelProjectGeneratorSettings, onChange: () -> Unit): JPanel {
        return panel {
            collections.forEach {
                it.showPackages(this, onChange, settings)
            }
        }
    }

    /**
     * Enabled packages from the unnamed collection come first, then the Spatie ones.
     */
    val enabledPackages: List<InstallablePackage>
        get() = collections.flatMap(PackageCollection::getEnabledPackages)
}
