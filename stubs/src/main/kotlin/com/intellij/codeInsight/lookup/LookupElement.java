// Stand-in for the IntelliJ Platform's completion lookup item.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

public abstract class LookupElement {
    public abstract String getLookupString();

    public Object getObject() {
        return this;
    }

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
    }

    /** Called when the lookup is chosen; the lookup string is already in the document. */
    public void handleInsert(InsertionContext context) {
    }
}
