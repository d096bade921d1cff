package com.lorlalin.plugin_pack.ui

import java.awt.Container
import javax.swing.GroupLayout
import javax.swing.JComponent

/** A [GroupLayout] set as this container's layout; [autoCreateGaps] puts the usual gaps between and around components. */
fun Container.createGroupLayout(autoCreateGaps: Boolean): GroupLayout = GroupLayout(this).also {
    // Set as this container's layout at once; a GroupLayout serves only the container it was made
    // for.
    layout = it
    it.autoCreateGaps = autoCreateGaps
    // One flag drives both the gaps between components and the margins at the container's edges.
    it.autoCreateContainerGaps = autoCreateGaps
}

/** Adds [component] to [group] at its preferred height, so a taller neighbour does not stretch it. */
fun addComponentShrink(group: GroupLayout.ParallelGroup, component: JComponent): GroupLayout.ParallelGroup =
    group.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
