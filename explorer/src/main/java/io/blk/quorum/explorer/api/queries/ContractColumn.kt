/*
 * Maps contract column names to stored fields; created and lastExecuted read nested blockNumber
 * fields.
 */
package io.blk.quorum.explorer.api.queries

enum class ContractColumn(val columnName: String) {
    created("created.blockNumber"),
    lastExecuted("lastExecuted.blockNumber"),
    transactionCount("transactionCount"),
    contractType("contractType"),
    contractCreator("contractCreator")
}
