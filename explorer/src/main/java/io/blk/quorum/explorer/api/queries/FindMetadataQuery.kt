/*
 * Holds the page, size and sort direction of a metadata listing request. It turns them into a
 * Spring Data Pageable and into a Mongo Query that has no conditions.
 */
package io.blk.quorum.explorer.api.queries

import io.swagger.annotations.ApiParam

import javax.validation.constraints.Max
import javax.validation.constraints.Min

import mu.KLogging

import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.query.Query

class FindMetadataQuery(
        @Min(0) @ApiParam("Result page number.") val page: Int = 0,
        @Min(1) @Max(100) @ApiParam("Result size.") val size: Int = 25,
        val direction: Sort.Direction = Sort.Direction.DESC,
        val sort: MetadataColumn = MetadataColumn.MetadataName
) : SortableQuery {

    companion object : KLogging()

    /**
     * Returns the enum constant name, such as MetadataName, rather than the stored field name.
     */
    override fun originalSort(): String {
        return sort.toString()
    }

    fun asPageable(): Pageable {
        // Page is zero-based, so page 2 with size 25 skips 50 results.
        return PageRequest.of(page, size, direction, sort.columnName)
    }

    fun asCriteria(): Query {
        // No filtering on metadata: matches all documents
        return Query()
    }
}
