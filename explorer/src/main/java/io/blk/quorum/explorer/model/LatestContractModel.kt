/*
 * Holds one page of contracts: paging details plus contract rows, typed through LatestModel so
 * code written against that interface can read it.
 */
package io.blk.quorum.explorer.model

import io.blk.quorum.explorer.api.Link

data class LatestContractModel(
        override val paging: PagingModel,
        override val data: List<ContractRowModel>) : LatestModel<LatestContractModel.ContractRowModel> {

    data class ContractRowModel(
            val address: String,
            val createdTimestampISO: String,
            val createdTransaction: String,
            val lastExecutedTimestampISO: String,
            val lastExecutedTransaction: String,
            val transactionCount: Long,
            val contractType: String,
            val metadataName: String?,
            val links: List<Link>)
}
