/*
 * Builds contract criteria from a filter, mapping column names through ContractColumn and
 * converting values by stored field name.
 */
package io.blk.quorum.explorer.api.queries

import com.daldenix.epirus.explorer.db.entity.ContractType

class ContractsQuery(filter: String?) : MongoQueryBuilder(filter) {
    override fun getColumnName(columnName: String): String = ContractColumn.valueOf(columnName).columnName

    override fun getValue(columnName: String, value: String): Any {
        val column = this.column(columnName)
        return when (column) {
            ContractColumn.created -> value.toLong()
            ContractColumn.lastExecuted -> value.toLong()
            ContractColumn.transactionCount -> value.toLong()
            // contractType must be the name of a ContractType constant or valueOf throws;
            // contractCreator falls to else and stays a string.
            ContractColumn.contractType -> ContractType.valueOf(value)
            else -> value
        }
    }

    private fun column(columnName: String): ContractColumn = ContractColumn.values().first { it.columnName == columnName }

}
