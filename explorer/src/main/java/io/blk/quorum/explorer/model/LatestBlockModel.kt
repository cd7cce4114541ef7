/*
 * Carries one page of block summary rows through LatestModel's paging and data, each row giving
 * number, hash, ISO timestamp and transaction count.
 */
package io.blk.quorum.explorer.model

data class LatestBlockModel(
        override val paging: PagingModel,
        override val data: List<BlockRowModel>) : LatestModel<LatestBlockModel.BlockRowModel> {

    data class BlockRowModel(
            var number: Long,
            var hash: String,
            var timestampISO: String,
            var transactionCount: Int)
}
