/*
 * Spring Data mapping of one contracts document, keyed by contract address.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document

/**
 * Defaults are a zero balance, a transaction count of one and the Custom type; the indexes on
 * creator, swarm hash, count and type are built in the background.
 */
@Document(collection = "contracts")
class ContractEntity(
        @Id var contractAddress: String,
        @Indexed(background = true) var contractCreator: String,
        var input: String,
        @Indexed(background = true) var swarmHash: String,
        var created: ContractTransactionMeta,
        var lastExecuted: ContractTransactionMeta,
        var balance: EthereumValue = EthereumValue.ZERO,
        @Indexed(background = true) var transactionCount: Long = 1,
        @Indexed(background = true) var contractType: ContractType = ContractType.Custom
)
