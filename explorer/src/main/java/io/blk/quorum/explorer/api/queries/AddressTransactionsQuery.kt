/*
 * Builds Mongo criteria for one address's transactions from an optional filter string by
 * overriding three MongoQueryBuilder hooks. TransactionColumn enum names become stored field
 * names, and raw values are converted by stored field name. A direction leaf is replaced by
 * from/to conditions on the address given at construction.
 */
package io.blk.quorum.explorer.api.queries

import com.daldenix.epirus.odata.FilterValue
import io.blk.quorum.explorer.model.LatestTransactionModel
import org.springframework.data.mongodb.core.query.Criteria
import java.time.Instant
import java.time.format.DateTimeFormatter

class AddressTransactionsQuery(filter: String?, val addressHash: String) : MongoQueryBuilder(filter) {

    /**
     * valueOf throws IllegalArgumentException for a name that is not a TransactionColumn constant.
     */
    override fun getColumnName(columnName: String): String = TransactionColumn.valueOf(columnName).columnName

    override fun getValue(columnName: String, value: String): Any {
        // This matches on the stored field name, not on the enum name that getColumnName takes.
        val column = this.column(columnName)
        return when (column) {
            TransactionColumn.blockNumber -> value.toLong()
            // The timestamp is parsed with its offset and compared as epoch milliseconds, so a
            // value ending in +02:00 is shifted back two hours before conversion.
            TransactionColumn.timestampISO -> Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(value)).toEpochMilli()
            TransactionColumn.ethValue -> value.toDouble()

            else -> super.getValue(columnName, value)
        }
    }

    override fun getLeafCriteria(leaf: FilterValue): Criteria {
        if (TransactionColumn.valueOf(leaf.fieldName) == TransactionColumn.direction) {
            val direction = LatestTransactionModel.TransactionDirection.valueOf(leaf.value)
            return when {
                // Self needs both ends to equal the address. In and Out rule that case out with
                // ne, so a self-transfer matches only Self.
                direction === LatestTransactionModel.TransactionDirection.Self -> {
                    Criteria.where("from").`is`(addressHash).and("to").`is`(addressHash)
                }
                direction === LatestTransactionModel.TransactionDirection.In -> {
                    Criteria.where("to").`is`(addressHash).and("from").ne(addressHash)
                }
                direction === LatestTransactionModel.TransactionDirection.Out -> {
                    Criteria.where("from").`is`(addressHash).and("to").ne(addressHash)
                }
                else -> {
                    throw Exception("Could not perform filter for direction $direction")
                }
            }
        } else {
            return super.getLeafCriteria(leaf)
        }
    }

   /**
    * first throws NoSuchElementException when no constant has this stored field name.
    */
   private fun column(columnName: String): TransactionColumn = TransactionColumn.values().first { it.columnName == columnName }

}
