/*
 * Stores one contract log in the events collection: its raw data and topics, its block, its
 * transaction and the addresses involved.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document

/**
 * eventName may be null, and its sparse index leaves out documents that lack the field.
 */
@Document(collection = "events")
class EventEntity(
    @Indexed(background = true) var transactionHash: String,
    var logIndex: Long,
    @Indexed(background = true) var from: String,
    @Indexed(background = true) var to: String,
    @Indexed(background = true) var contractAddress: String,
    @Indexed(background = true) var timestamp: Long,
    var blockNumber: Long,
    var blockHash: String,
    var data: String,
    var topics: List<String>,
    @Indexed(sparse = true, background = true) var eventName: String?
) {
    /**
     * The key is transactionHash-logIndex, so each log in a transaction gets its own document.
     */
    @Id
    var id: String = "$transactionHash-$logIndex"
}
