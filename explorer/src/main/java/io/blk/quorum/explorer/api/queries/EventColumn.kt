/*
 * Maps event column names to stored fields; timestampISO reads timestamp.
 */
package io.blk.quorum.explorer.api.queries

enum class EventColumn(val columnName: String) {
    blockNumber("blockNumber"),
    timestampISO("timestamp"),
    eventName("eventName")
}
