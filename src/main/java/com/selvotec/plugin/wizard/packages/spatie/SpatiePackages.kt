/*
 * Adds four Spatie packages to the wizard's choices, each a composer package with no artisan
 * command.
 */
package com.selvotec.plugin.wizard.packages.spatie

import com.selvotec.plugin.wizard.packages.InstallablePackage

/**
 * Migrations are true for this package and the media library, so choosing either one requires
 * migrations.
 */
class SpatiePermissionPackage : InstallablePackage("Laravel Permission", "Roles and permissions", "spatie/laravel-permission", null, true)
class SpatieMediaLibraryPackage : InstallablePackage("Media Library", "Files attached to models", "spatie/laravel-medialibrary", null, true)
class SpatieQueryBuilderPackage : InstallablePackage("Query Builder", "Eloquent queries from API requests", "spatie/laravel-query-builder")
class SpatieBackupPackage : InstallablePackage("Laravel Backup", "Application backups", "spatie/laravel-backup")
