/*
 * Extends MongoQueryBuilder for token filters, converting each value by its TokenColumn.
 */
package io.blk.quorum.explorer.api.queries

import com.daldenix.epirus.explorer.db.entity.ContractType

class TokensQuery(filter: String?) : MongoQueryBuilder(filter) {

    override fun getColumnName(columnName: String): String {
        return ContractColumn.valueOf(columnName).columnName
    }

    /**
     * contractType becomes a ContractType constant and the others become Long, so transactionCount
     * lt 50 compares numbers.
     */
    override fun getValue(columnName: String, value: String): Any {
        return when (column(columnName)) {
            TokenColumn.contractType -> ContractType.valueOf(value)
            TokenColumn.lastExecuted -> value.toLong()
            TokenColumn.transactionCount -> value.toLong()
        }
    }

    private fun column(columnName: String): TokenColumn {
        // Matches on the mapped field path. If no column matches, this throws, and criteria()
        // reports a 400.
        return TokenColumn.values().first { it.columnName == columnName }
    }

}
