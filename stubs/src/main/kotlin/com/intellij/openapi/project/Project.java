// Stand-in for the IntelliJ Platform's project: here a folder on disk (see ProjectImpl).
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager, UserDataHolder {
    String getBasePath();

    VirtualFile getBaseDir();
}
