/*
 * Immutable log event record with hash, addresses, data, log index, block and transaction
 * position, and topics.
 */
package com.daldenix.epirus.explorer.db.entity

/**
 * Only to may be null; every other field is required.
 */
data class LogEventEntity(val hash: String,
                          val from: String,
                          val to: String?,
                          val data: String,
                          val logIndex: Int,
                          val blockHash: String,
                          val blockNumber: Long,
                          val transactionIndex: Long,
                          val topics: List<String>)
