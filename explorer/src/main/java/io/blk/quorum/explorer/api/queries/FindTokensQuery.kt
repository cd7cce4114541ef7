/*
 * Holds paging, sorting and an optional filter string for token listings. asPageable sorts on the
 * chosen column's stored path, and asCriteria passes the filter to TokensQuery.
 */
package io.blk.quorum.explorer.api.queries

import io.swagger.annotations.ApiParam

import javax.validation.constraints.Max
import javax.validation.constraints.Min

import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.query.Criteria

class FindTokensQuery(
        @Min(0) @ApiParam("Result page number.") val page: Int = 0,
        @Min(1) @Max(100) @ApiParam("Result size.") val size: Int = 25,
        val direction: Sort.Direction = Sort.Direction.DESC,
        val sort: TokenColumn = TokenColumn.lastExecuted,
        @ApiParam("An odata like filter to apply to a column eg symbol eq ABC or transactionCount lt 50")
        val filter: String? = null
) : SortableQuery {

    override fun originalSort(): String {
        return sort.toString()
    }

    fun asPageable(): Pageable {
        // The default lastExecuted sort orders by the lastExecuted.blockNumber field.
        return PageRequest.of(page, size, direction, sort.columnName)
    }

    fun asCriteria(): Criteria {
        // A null filter gives an empty Criteria. A filter that fails to parse or convert raises an
        // ApiException with status 400.
        return TokensQuery(filter).criteria()
    }
}
