/*
 * Maps block column names to stored fields; timestampISO reads timestamp.
 */
package io.blk.quorum.explorer.api.queries

enum class BlockColumn(val columnName: String) {
    number("number"),
    timestampISO("timestamp"),
    transactionCount("transactionCount")
}
