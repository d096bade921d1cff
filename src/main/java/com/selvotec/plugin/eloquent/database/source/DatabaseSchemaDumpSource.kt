package com.selvotec.plugin.eloquent.database.source

import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.eloquent.database.models.TableChange

/**
 * Per-element cache of table changes parsed from an SQL schema dump, stored under a fixed key.
 */
private val cache: PsiElementCache<List<TableChange>> =
    PsiElementCache<List<TableChange>>("selvotec.cached.sql_file_tables")
