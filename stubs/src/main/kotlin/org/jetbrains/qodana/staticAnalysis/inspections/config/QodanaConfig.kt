// Stand-in for the Qodana plug-in's run configuration: the hooks get it, none reads it.
package org.jetbrains.qodana.staticAnalysis.inspections.config

class QodanaConfig
