/*
 * CRUD repository for SettingEntity records, extended with typed ingestion-setting accessors from
 * SettingsRepositoryCustom.
 */
package com.daldenix.epirus.explorer.db.repository.settings

import com.daldenix.epirus.explorer.db.entity.SettingEntity
import org.springframework.data.repository.CrudRepository

interface SettingsRepository : CrudRepository<SettingEntity, String>, SettingsRepositoryCustom
