/*
 * Describes one transaction that touches a contract: its hash, time, block, sender, receiver and
 * amount. The class has no @Document or @Id of its own.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.mongodb.core.index.IndexDirection
import org.springframework.data.mongodb.core.index.Indexed

class ContractTransactionMeta(var hash: String,
                              var timestamp: Long,
                              @Indexed(direction = IndexDirection.DESCENDING) var blockNumber: Long,
                              var blockHash: String,
                              var isPrivate: Boolean = false,
                              var value: EthereumValue,
                              @Indexed(background = true) var from: String,
                              @Indexed(background = true) var to: String)
