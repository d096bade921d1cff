// Stand-in for the IntelliJ Platform's marker of extensions that may run while indexing: a marker only.
package com.intellij.openapi.project

interface DumbAware
