/*
 * Adapts MongoQueryBuilder for transaction filters. Column names arrive as TransactionColumn
 * constant names and are turned into stored column names, and each value string is converted to
 * the type its column holds.
 */
package io.blk.quorum.explorer.api.queries

import io.blk.quorum.explorer.api.ApiException
import java.time.Instant
import java.time.format.DateTimeFormatter
import org.springframework.http.HttpStatus

class TransactionsQuery(filter: String?): MongoQueryBuilder(filter) {
    override fun getColumnName(columnName: String): String {
        // valueOf throws IllegalArgumentException for a name that is not a TransactionColumn
        // constant.
        return TransactionColumn.valueOf(columnName).columnName
    }

    override fun getValue(columnName: String, value: String): Any {
        val column = column(columnName)
        return when (column) {
            TransactionColumn.direction -> throw ApiException("the column direction is not supported for this endpoint", status = HttpStatus.BAD_REQUEST)
            TransactionColumn.blockNumber -> value.toLong()
            // An ISO offset date-time string is turned into epoch milliseconds held as a Long.
            TransactionColumn.timestampISO -> Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(value)).toEpochMilli()
            TransactionColumn.ethValue -> value.toDouble()
            else -> super.getValue(columnName, value)
        }
    }

    private fun column(columnName: String): TransactionColumn {
        // Looks up by stored columnName, not by constant name, and first throws
        // NoSuchElementException when nothing matches.
        return TransactionColumn.values().first { it.columnName == columnName }
    }
}
