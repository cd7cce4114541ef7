/*
 * Turns a web3j block response into a MongoDB document for the "blocks" collection. The
 * companion's buildFrom copies the header fields, narrows several numeric fields to Long, and
 * wraps the gas values in EthereumValue. It collects the transaction hashes through getHashes and
 * stamps the entity with the current time as timestampVerified. Only hashes are stored, not full
 * transactions.
 */
package com.daldenix.epirus.explorer.db.entity

import com.daldenix.epirus.explorer.db.toEpochMilli
import java.math.BigInteger
import java.time.Instant
import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.IndexDirection
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document
import org.web3j.protocol.core.methods.response.EthBlock
import org.web3j.protocol.core.methods.response.Transaction

/**
 * The block hash is the document id, so saving another entity with the same hash overwrites the
 * stored one. Number, timestamp and transactionCount get descending indexes, and the last two are
 * built in the background.
 */
@Document(collection = "blocks")
data class BlockEntity(@Id var hash: String,
                       @Indexed(direction = IndexDirection.DESCENDING)
                       var number: Long,
                       var parentHash: String,
                       var nonce: String,
                       var sha3Uncles: String,
                       var logsBloom: String,
                       var transactionsRoot: String,
                       var stateRoot: String,
                       var receiptRoot: String,
                       var miner: String,
                       var mixHash: String,
                       var difficulty: Long,
                       var totalDifficulty: BigInteger,
                       var extraData: String,
                       var size: Long,
                       var gasLimit: EthereumValue,
                       var gasUsed: EthereumValue,
                       @Indexed(direction = IndexDirection.DESCENDING, background = true)
                       var timestamp: Long,
                       var transactions: List<String> = emptyList(),
                       @Indexed(direction = IndexDirection.DESCENDING, background = true)
                       var transactionCount: Int,
                       var uncles: List<String> = emptyList(),
                       var timestampVerified: Long
) {

    companion object {

        /**
         * timestampVerified holds the wall-clock time of this conversion, not a chain value. The
         * block's own time is in timestamp, taken from the block timestamp through toEpochMilli.
         */
        fun buildFrom(block: EthBlock.Block): BlockEntity {
            // Hashes are gathered first so that transactions and transactionCount come from the
            // same list.
            val transactions = getHashes(block.transactions)
            val gasLimit = EthereumValue(block.gasLimit)
            val gasUsed = EthereumValue(block.gasUsed)
            val timestamp = block.timestamp.toEpochMilli()
            // BigInteger.toLong keeps only the low 64 bits, so a difficulty, size or number beyond
            // Long range wraps silently; the total difficulty is kept whole. transactionCount always
            // equals the size of the hash list.
            return BlockEntity(
                    hash = block.hash,
                    number = block.number.toLong(),
                    parentHash = block.parentHash,
                    nonce = block.nonceRaw,
                    sha3Uncles = block.sha3Uncles,
                    logsBloom = block.logsBloom,
                    transactionsRoot = block.transactionsRoot,
                    stateRoot = block.stateRoot,
                    receiptRoot = block.receiptsRoot,
                    miner = block.miner,
                    mixHash = block.mixHash,
                    difficulty = block.difficulty.toLong(),
                    totalDifficulty = block.totalDifficulty,
                    extraData = block.extraData,
                    size = block.size.toLong(),
                    gasLimit = gasLimit,
                    gasUsed = gasUsed,
                    timestamp = timestamp,
                    transactions = transactions,
                    transactionCount = transactions.size,
                    uncles = block.uncles.toList(),
                    timestampVerified = Instant.now().toEpochMilli()
            )
        }

        // Expects full transaction objects in the block, not bare hashes
        private fun getHashes(transactions: List<EthBlock.TransactionResult<Any>>): List<String> {
            // The list is presized to the transaction count, so adding never forces it to grow.
            val toReturn = ArrayList<String>(transactions.size)
            transactions.forEach {
                // If the block holds only hash results, the cast to Transaction throws
                // ClassCastException and buildFrom fails for the whole block. An empty transaction
                // list simply yields an empty hash list.
                toReturn.add((it as Transaction).hash)
            }

            // toList copies the buffer into a read-only List, so later edits to toReturn would not
            // show in the entity.
            return toReturn.toList()
        }
    }
}
