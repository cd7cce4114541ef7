/*
 * Holds paging, sorting and an optional filter for transaction event listings. asPageable sorts on
 * the chosen EventColumn's field name, and asCriteria passes the filter to EventsQuery.
 */
package io.blk.quorum.explorer.api.queries

import io.swagger.annotations.ApiParam

import javax.validation.constraints.Max
import javax.validation.constraints.Min

import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.query.Criteria

class TransactionEventsQuery(@Min(0) @ApiParam("Result page number.") val page: Int = 0,
                             @Min(1) @Max(100) @ApiParam("Result size.") val size: Int = 25,
                             val direction: Sort.Direction = Sort.Direction.DESC,
                             val sort: EventColumn = EventColumn.timestampISO,
                             @ApiParam("An odata like filter to apply to a column eg to eq 0x132..456 or functionName like transfer") val filter: String? = null
) : SortableQuery {

    /**
     * Returns the enum constant's name, such as timestampISO, rather than its field name.
     */
    override fun originalSort() = sort.toString()

    fun asPageable(): Pageable {
        // Page is zero-based, so page 1 with size 25 starts at the 26th event.
        return PageRequest.of(page, size, direction,  sort.columnName)
    }
    fun asCriteria() : Criteria{
        return EventsQuery(filter).criteria()
    }
}
