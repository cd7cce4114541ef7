/*
 * Builds block criteria from a filter and converts each value by stored field name into the type
 * held in the store.
 */
package io.blk.quorum.explorer.api.queries

import java.time.Instant
import java.time.format.DateTimeFormatter

class BlockQuery(filter: String?) : MongoQueryBuilder(filter) {

    override fun getColumnName(columnName: String): String = BlockColumn.valueOf(columnName).columnName

    override fun getValue(columnName: String, value: String): Any {
        // The when covers every BlockColumn, so it needs no else; a name with no match makes first
        // throw.
        val column = BlockColumn.values().first { it.columnName == columnName }
            return when (column) {
                BlockColumn.number -> value.toLong()
                BlockColumn.timestampISO -> Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(value)).toEpochMilli()
                BlockColumn.transactionCount -> value.toLong()
            }
    }


}
