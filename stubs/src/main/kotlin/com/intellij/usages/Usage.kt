// Stand-in for the IntelliJ Platform's usages view items: a found usage and its element.
package com.intellij.usages

import com.intellij.usageView.UsageInfo

interface Usage

class UsageInfo2UsageAdapter(val usageInfo: UsageInfo) : Usage
