/*
 * Typed reads and writes of historical-ingestion settings: an enabled flag plus from and to block
 * numbers.
 */
package com.daldenix.epirus.explorer.db.repository.settings

interface SettingsRepositoryCustom {

    fun isHistoricalIngestionEnabled(): Boolean

    fun setHistoricalIngestionEnabled(enabled: Boolean)

    fun getIngestionHistoryFromBlock(): Long

    fun setIngestionHistoryFromBlock(number: Long)

    fun getIngestionHistoryToBlock(): Long?

    fun setIngestionHistoryToBlock(number: Long)
}
