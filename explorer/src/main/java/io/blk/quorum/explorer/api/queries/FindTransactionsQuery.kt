/*
 * Holds paging, sorting and filtering parameters for transaction listings, with blockHash and
 * address annotated for hash and checksum-address validation. asPageable sorts on the chosen
 * column's stored field, and asCriteria builds its conditions from the filter string through
 * TransactionsQuery.
 */
package io.blk.quorum.explorer.api.queries

import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.blk.quorum.explorer.validation.IsChecksumAddress
import io.swagger.annotations.ApiParam

import javax.validation.constraints.Max
import javax.validation.constraints.Min

import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.web.bind.annotation.RequestParam

class FindTransactionsQuery(
        @Min(0) @ApiParam("Result page number.") val page: Int = 0,
        @Min(1) @Max(100) @ApiParam("Result size.") val size: Int = 25,
        val direction: Sort.Direction = Sort.Direction.DESC,
        val sort: TransactionColumn = TransactionColumn.timestampISO,
        @Hash(HashType.BLOCK)
        @ApiParam("The block hash containing the transactions.")
        @RequestParam(value = "blockHash", required = false)
        val blockHash: String? = null,
        @Hash(HashType.ADDRESS)
        @IsChecksumAddress
        @ApiParam("Either from or to address of the transaction (deprecated).")
        @RequestParam(value = "address", required = false)
        val address: String? = null,
        @ApiParam("An odata like filter to apply to a column eg to eq 0x132..456 or functionName like transfer")
        val filter: String? = null
) : SortableQuery {

    override fun originalSort(): String {
        // Returns the enum constant name, such as timestampISO, while the sort itself uses the
        // field name timestamp.
        return sort.toString()
    }

    fun asPageable(): Pageable {
        // Page is zero-based, and size is declared as 1 to 100, so one request returns at most 100
        // transactions.
        return PageRequest.of(page, size, direction, sort.columnName)
    }

    fun asCriteria(): Criteria {
        // TransactionsQuery reads the filter, for example functionName like transfer.
        return TransactionsQuery(filter).criteria()
    }
}
