/*
 * Turns a stored transaction entity into a response model for the explorer's API. The companion's
 * builder copies the entity's fields one for one and reshapes a few of them on the way: both
 * addresses go to checksum form, and each amount keeps its raw integer. The ether value and the
 * ISO forms of both timestamps are added next to the raw values. Callers supply the sender and
 * receiver metadata and the decoded function parameters, which are passed through untouched.
 */
package io.blk.quorum.explorer.model

import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import com.daldenix.epirus.explorer.db.entity.TransactionType
import io.blk.quorum.explorer.util.toChecksumAddress
import io.blk.quorum.explorer.util.toISO8601String
import mu.KLogging
import org.web3j.protocol.core.methods.response.Log
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Every property is a mutable var and there are no defaults, so the builder must name each one.
 * Only status and functionMeta may be null.
 */
class TransactionModel (
    var hash: String,
    var nonce: String,
    var blockHash: String,
    var blockNumber: Long,
    var transactionIndex: Long,
    var from: String,
    var fromMeta: TransactionMetaModel,
    var to: String,
    var toMeta: TransactionMetaModel,
    var value: BigInteger,
    var ethValue: BigDecimal,
    var gasPrice: BigInteger,
    var gas: BigInteger,
    var gasUsed: BigInteger,
    var cumulativeGasUsed: BigInteger,
    var input: String,
    var r: String,
    var s: String,
    var v: Long,
    var logs: List<Log>,
    var logsBloom: String,
    var status: String?,
    var timestamp: Long,
    var verifiedTimestamp: Long,
    var timestampISO: String,
    var verifiedTimestampISO: String,
    var isPrivate: Boolean,
    var transactionType: TransactionType,
    var functionMeta: LatestTransactionModel.FunctionMeta?
): ModelResponse {

    /**
     * Extending KLogging gives the companion a logger tied to this class.
     */
    companion object: KLogging() {

        /**
         * When the entity has no function metadata, functionMeta is null and params are ignored.
         * fromMeta and toMeta are stored exactly as given.
         */
        fun buildFromEntity(
            transactionEntity: TransactionEntity,
            params: List<LatestTransactionModel.FunctionParameterModel>,
            fromMeta: TransactionMetaModel,
            toMeta: TransactionMetaModel
        ): TransactionModel {
            // Each timestamp is kept twice, as the raw Long and as an ISO 8601 string made from
            // that same Long. Both forms come from one read of the entity, so they always agree.
            return TransactionModel(
                hash = transactionEntity.hash,
                nonce = transactionEntity.nonce,
                blockHash = transactionEntity.blockHash,
                blockNumber = transactionEntity.blockNumber,
                transactionIndex = transactionEntity.transactionIndex,
                from = transactionEntity.from.toChecksumAddress(),
                fromMeta = fromMeta,
                to = transactionEntity.to.toChecksumAddress(),
                toMeta = toMeta,
                value = transactionEntity.value.raw,
                ethValue = BigDecimal.valueOf(transactionEntity.value.ether),
                gasPrice = transactionEntity.gasPrice.raw,
                gas = transactionEntity.gas.raw,
                gasUsed = transactionEntity.gasUsed.raw,
                cumulativeGasUsed = transactionEntity.cumulativeGasUsed.raw,
                input = transactionEntity.input,
                r = transactionEntity.r,
                s = transactionEntity.s,
                v = transactionEntity.v,
                logs = transactionEntity.logs,
                logsBloom = transactionEntity.logsBloom,
                status = transactionEntity.status,
                timestamp = transactionEntity.timestamp,
                verifiedTimestamp = transactionEntity.timestampVerified,
                timestampISO = transactionEntity.timestamp.toISO8601String(),
                verifiedTimestampISO = transactionEntity.timestampVerified.toISO8601String(),
                isPrivate = transactionEntity.isPrivate,
                transactionType = transactionEntity.transactionType,
                functionMeta = transactionEntity.functionMetaData?.let {
                    // Only the name, type and state mutability come from the entity's metadata.
                    // The parameter list comes from the caller.
                    LatestTransactionModel.FunctionMeta(
                        it.functionName,
                        it.type,
                        it.stateMutability,
                        params
                    )
                }
            )
        }

        /**
         * The flag passed to TransactionMetaModel is always false. The address is passed through
         * unchanged.
         */
        private fun getTransactionMeta(address: String): TransactionMetaModel {
            return TransactionMetaModel(address, false)
        }
    }
}
