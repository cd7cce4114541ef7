/*
 * Turns a web3j block, transaction and receipt into one MongoDB document in the transactions
 * collection. The transaction supplies identity, addresses, value, gas price and signature fields,
 * the receipt supplies gas used, logs, bloom, status and any created contract address, and the
 * block supplies the timestamp. The caller decides the input text, privacy flag, transaction type
 * and function metadata.
 */
package com.daldenix.epirus.explorer.db.entity

import com.daldenix.epirus.explorer.db.toEpochMilli
import java.time.Instant
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.IndexDirection
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document
import org.web3j.protocol.core.methods.response.EthBlock
import org.web3j.protocol.core.methods.response.Log
import org.web3j.protocol.core.methods.response.Transaction
import org.web3j.protocol.core.methods.response.TransactionReceipt

/**
 * The hash is the document id, so saving a transaction with an already stored hash replaces that
 * document instead of adding a second one. The descending indexes on blockNumber and timestamp
 * serve newest-first queries.
 */
@Document(collection = "transactions")
data class TransactionEntity(
    @Id var hash: String,
    @Indexed(direction = IndexDirection.DESCENDING) var blockNumber: Long,
    var transactionIndex: Long,
    @Indexed(background = true) var blockHash: String,
    @Indexed(background = true) var from: String,
    @Indexed(background = true) var to: String,
    var nonce: String,
    var value: EthereumValue,
    var gasPrice: EthereumValue,
    var gas: EthereumValue,
    var gasUsed: EthereumValue,
    var cumulativeGasUsed: EthereumValue,
    var input: String,
    var r: String,
    var s: String,
    var v: Long,
    var logs: List<Log>,
    var logsBloom: String,
    var status: String?,
    @Indexed(direction = IndexDirection.DESCENDING, background = true) var timestamp: Long,
    var timestampVerified: Long,
    var isPrivate: Boolean = false,
    @Indexed(background = true) var transactionType: TransactionType = TransactionType.Transfer,
    var functionMetaData: TransactionFunctionMetaDataEntity?
) {
    companion object {
        /**
         * The input is taken as a parameter and never read from the transaction. Transaction and
         * receipt must describe the same transaction, because the fields are mixed without any
         * check that their hashes match.
         */
        fun buildFrom(
            block: EthBlock.Block,
            transaction: Transaction,
            transactionReceipt: TransactionReceipt,
            isPrivate: Boolean,
            functionMetaData: TransactionFunctionMetaDataEntity?,
            input: String,
            transactionType: TransactionType
        ): TransactionEntity {
            // The nonce is kept as the decimal text of its number. The logs are copied into a new
            // list. timestampVerified is the wall-clock time when this method runs, not a chain
            // value.
            return TransactionEntity(
                hash = transaction.hash,
                blockNumber = transaction.blockNumber.toLong(),
                transactionIndex = transaction.transactionIndex.toLong(),
                blockHash = transaction.blockHash,
                from = transaction.from,
                // contract creations have no recipient; use the created contract's address
                to = transaction.to ?: transactionReceipt.contractAddress,
                nonce = transaction.nonce.toString(),
                value = EthereumValue(transaction.value),
                gasPrice = EthereumValue(transaction.gasPrice),
                gas = EthereumValue(transaction.gas),
                gasUsed = EthereumValue(transactionReceipt.gasUsed),
                cumulativeGasUsed = EthereumValue(transactionReceipt.cumulativeGasUsed),
                input = input,
                r = transaction.r,
                s = transaction.s,
                v = transaction.v,
                logs = transactionReceipt.logs.toList(),
                logsBloom = transactionReceipt.logsBloom,
                status = transactionReceipt.status,
                timestamp = block.timestamp.toEpochMilli(),
                timestampVerified = Instant.now().toEpochMilli(),
                isPrivate = isPrivate,
                transactionType = transactionType,
                functionMetaData = functionMetaData
            )
        }
    }
}
