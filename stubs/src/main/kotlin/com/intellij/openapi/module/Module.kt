// Stand-in for the IntelliJ Platform's module: a part of a project (here, the whole project folder).
package com.intellij.openapi.module

interface Module
