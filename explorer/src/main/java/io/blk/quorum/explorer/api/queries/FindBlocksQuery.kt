/*
 * Turns the request parameters for listing blocks into a Spring Data page request and a MongoDB
 * criteria. asPageable supplies paging and sort order, and asCriteria supplies the optional column
 * filter.
 */
package io.blk.quorum.explorer.api.queries

import io.swagger.annotations.ApiParam
import javax.validation.constraints.Max
import javax.validation.constraints.Min
import mu.KLogging
import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.query.Criteria

/**
 * Validation annotations require page to be zero or more and size to be from 1 to 100.
 */
class FindBlocksQuery(
        @ApiParam("Result page number.") @Min(0) val page: Int = 0,
        @ApiParam("Result size.") @Min(1) @Max(100) val size: Int = 25,
        val direction: Sort.Direction = Sort.Direction.DESC,
        val sort: BlockColumn = BlockColumn.timestampISO,
        @ApiParam("An odata like filter to apply to a column eg number eq 12 or number lt 50") val filter: String? = null
) : SortableQuery {


    companion object : KLogging()

    /**
     * Returns the API name, while asPageable sorts on the stored column name.
     */
    override fun originalSort(): String = sort.toString()

    /**
     * page is zero-based; defaults give the newest 25 blocks by timestamp.
     */
    fun asPageable(): Pageable = PageRequest.of(page, size, direction, sort.columnName)


    /**
     * BlockQuery parses the filter text; a null filter is passed to it unchanged.
     */
    fun asCriteria(): Criteria = BlockQuery(filter).criteria()

}
