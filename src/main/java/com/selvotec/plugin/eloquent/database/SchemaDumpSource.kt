package com.selvotec.plugin.eloquent.database

import com.intellij.psi.PsiFile
import com.selvotec.plugin.eloquent.database.models.TableChange

/** Reads an SQL schema dump (the `.sql` files of `database/schema`, from `artisan schema:dump`) into the tables it creates. */
interface SchemaDumpSource {
    /**
     * Called for each dump file by each source; an empty list means the file adds nothing.
     */
    fun getTableChanges(file: PsiFile): List<TableChange>
}
