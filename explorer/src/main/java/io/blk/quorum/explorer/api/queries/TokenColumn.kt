/*
 * Lists the token sort columns, each with the stored field path it sorts.
 */
package io.blk.quorum.explorer.api.queries

enum class TokenColumn(val columnName: String) {
    contractType("contractType"),
    lastExecuted("lastExecuted.blockNumber"),
    transactionCount("transactionCount")
}
