/*
 * Stores each setting as a SettingEntity keyed by a fixed name, with its value as a string that is
 * parsed back on read; saving replaces the entry with that key.
 */
package com.daldenix.epirus.explorer.db.repository.settings

import com.daldenix.epirus.explorer.db.entity.SettingEntity
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.stereotype.Repository

@Repository
class SettingsRepositoryImpl(private val mongoTemplate: MongoTemplate) : SettingsRepositoryCustom {

    override fun isHistoricalIngestionEnabled(): Boolean {
        // Unset means enabled; any stored value other than "true", ignoring case, reads as false.
        return getSetting("ingestHistoryEnabled")?.value?.toBoolean() ?: true
    }

    override fun setHistoricalIngestionEnabled(enabled: Boolean) {
        mongoTemplate.save(SettingEntity("ingestHistoryEnabled", enabled.toString()))
    }

    override fun getIngestionHistoryToBlock(): Long? {
        // Unset yields null rather than a default; a non-numeric value throws
        // NumberFormatException.
        getSetting("ingestHistoryToBlock")?.value?.let {
            return it.toLong()
        }
        return null
    }

    override fun setIngestionHistoryToBlock(number: Long) {
        mongoTemplate.save(SettingEntity("ingestHistoryToBlock", number.toString()))
    }

    override fun setIngestionHistoryFromBlock(number: Long) {
        mongoTemplate.save(SettingEntity("ingestHistoryFromBlock", number.toString()))
    }

    override fun getIngestionHistoryFromBlock(): Long {
        // An unset start falls back to block 0.
        return getSetting("ingestHistoryFromBlock")?.value?.toLong() ?: 0L
    }

    private fun getSetting(key: String) : SettingEntity? {
         return mongoTemplate.findById(key, SettingEntity::class.java)
    }
}
