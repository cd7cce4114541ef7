/*
 * Carries one page of transaction events plus a list of links, filling LatestModel's paging and
 * data slots with event rows that hold typed parameters.
 */
package io.blk.quorum.explorer.model

import io.blk.quorum.explorer.api.Link

data class EventsModel(
        override val paging: PagingModel,
        override val data: List<TransactionEventModel>,
        val links: List<Link>) : LatestModel<EventsModel.TransactionEventModel> {

    data class TransactionEventModel(var blockNumber: Long,
                                     var transactionHash: String,
                                     var timestampISO: String,
                                     var eventName: String,
                                     var parameters: List<EventParameters>)

    /**
     * value is a non-null Any, so its kind is kept separately in the type string.
     */
    data class EventParameters(var name: String, var value: Any, var type: String)
}
