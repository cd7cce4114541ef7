/*
 * Describes one page of recent transactions as a paging descriptor plus a list of rows. Each row
 * holds sender and receiver with their metadata, the value as both BigInteger and BigDecimal, a
 * privacy flag, a transaction type, a direction, and an optional FunctionMeta that nests a list of
 * parameter models.
 */
package io.blk.quorum.explorer.model

import com.daldenix.epirus.explorer.db.entity.FunctionType
import com.daldenix.epirus.explorer.db.entity.ParamDirection
import com.daldenix.epirus.explorer.db.entity.StateMutability
import com.daldenix.epirus.explorer.db.entity.TransactionType

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Implements LatestModel with TransactionRowModel as its element type, so paging and data override
 * that interface's members.
 */
data class LatestTransactionModel(
        override val paging: PagingModel,
        override val data: List<TransactionRowModel>
) : LatestModel<LatestTransactionModel.TransactionRowModel> {

    /**
     * Most fields are var and can be reassigned after construction, while functionMeta and
     * direction are fixed, and functionMeta may be null.
     */
    data class TransactionRowModel(
            var timestamp: Long,
            var hash: String,
            var from: String,
            var fromMeta: TransactionMetaModel,
            var to: String,
            var toMeta: TransactionMetaModel,
            var value: BigInteger,
            var ethValue: BigDecimal,
            var isPrivate: Boolean,
            var timestampISO: String,
            var transactionType: TransactionType,
            val functionMeta: FunctionMeta?,
            val direction: TransactionDirection
    )

    data class FunctionMeta(
            val functionName: String,
            val functionType: FunctionType,
            val stateMutability: StateMutability,
            val params: List<FunctionParameterModel>
    )

    /**
     * value is typed Any, so readers must check its runtime type before using it.
     */
    data class FunctionParameterModel(
            val transactionHash: String,
            var value: Any,
            var name: String,
            var direction: ParamDirection,
            var type: String
    )

    enum class TransactionDirection {
        // The viewing party is the receiver of the transaction
        In,

        // The viewing party is the sender of the transaction
        Out,

        // Sender and receiver are the same
        Self,

        // Neither the sender nor the receiver is known
        Unknown
    }
}
