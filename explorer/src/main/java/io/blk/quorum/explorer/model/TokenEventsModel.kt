/*
 * Pairs a page of transaction events with paging details; each event lists its parameters.
 */
package io.blk.quorum.explorer.model

data class TokenEventsModel(
        override val paging: PagingModel,
        override val data: List<TransactionEventModel>): LatestModel<TokenEventsModel.TransactionEventModel> {

    data class TransactionEventModel (
            var blockNumber: Long,
            var transactionHash: String,
            var timestampISO: String,
            var eventName: String,
            var parameters: List<EventParameters>
    )

    /**
     * Because value is typed Any, each parameter carries its type name as a separate string.
     */
    data class EventParameters(
            var name: String,
            var value: Any,
            var type: String
            )

}
