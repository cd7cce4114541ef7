/*
 * Lists the transaction sort options with their stored field paths, for example ethValue sorts
 * value.ether and timestampISO sorts timestamp.
 */
package io.blk.quorum.explorer.api.queries

enum class TransactionColumn(val columnName: String) {
    blockNumber("blockNumber"),
    timestampISO("timestamp"),
    from("from"),
    to("to"),
    blockHash("blockHash"),
    transactionType("transactionType"),
    functionName("functionMetaData.functionName"),
    ethValue("value.ether"),
    direction("direction")
}
