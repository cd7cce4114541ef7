/*
 * Holds one block's header data as a response model and builds it from a stored BlockEntity. The
 * factory copies most fields directly, unwraps the gas limit and gas used into plain BigIntegers
 * through their raw property, and reduces the transactions to a count. Both timestamps appear
 * twice, as raw numbers and as strings made by toISO8601String.
 */
package io.blk.quorum.explorer.model

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import io.blk.quorum.explorer.util.toISO8601String
import java.math.BigInteger

data class BlockModel(
    var number : Long,
    var hash : String,
    var parentHash : String,
    var nonce : String,
    var sha3Uncles : String,
    var logsBloom : String,
    var transactionsRoot : String,
    var stateRoot : String,
    var receiptRoot : String,
    var miner : String,
    var mixHash : String,
    var difficulty : Long,
    var totalDifficulty : BigInteger,
    var extraData : String,
    var size : Long,
    var gasLimit : BigInteger,
    var gasUsed : BigInteger,
    var timestamp : Long,
    var transactionCount : Int,
    var uncles : List<String>,
    var dateVerified : Long,

    var timestampISO: String,
    var timestampVerifiedISO: String
): ModelResponse {
    companion object {
        fun buildFromEntity(blockEntity: BlockEntity) : BlockModel {
            // The arguments are positional, so their order must match the constructor exactly.
            // Many neighbouring parameters are Strings, so swapping two of them would still
            // compile and would silently put values in the wrong fields.
            return BlockModel(
                blockEntity.number,
                blockEntity.hash,
                blockEntity.parentHash,
                blockEntity.nonce,
                blockEntity.sha3Uncles,
                blockEntity.logsBloom,
                blockEntity.transactionsRoot,
                blockEntity.stateRoot,
                blockEntity.receiptRoot,
                blockEntity.miner,
                blockEntity.mixHash,
                blockEntity.difficulty,
                blockEntity.totalDifficulty,
                blockEntity.extraData,
                blockEntity.size,
                blockEntity.gasLimit.raw,
                blockEntity.gasUsed.raw,
                blockEntity.timestamp,
                blockEntity.transactions.size,
                blockEntity.uncles.toList(),
                blockEntity.timestampVerified,
                blockEntity.timestamp.toISO8601String(),
                blockEntity.timestampVerified.toISO8601String()
            )
        }
    }

}
