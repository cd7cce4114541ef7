/*
 * Shared shape for paged listings: paging details plus a typed row list.
 */
package io.blk.quorum.explorer.model

interface LatestModel<T> {
    val paging: PagingModel
    val data: List<T>
}
