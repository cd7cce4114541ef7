/*
 * Carries page index, size, sort field, direction and totals for a paged result.
 */
package io.blk.quorum.explorer.model

import org.springframework.data.domain.Sort

class PagingModel(
        val page: Int,
        val size: Int,
        var sort: String,
        val direction: Sort.Direction,
        val totalElements: Long,
        val totalPages: Int
)
