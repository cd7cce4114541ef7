/*
 * Stores one function parameter of a transaction as its own document in the transactionParams
 * collection. The transaction's hash, sender, receiver and private flag are copied onto each
 * parameter so they can be queried together. The buildFrom method builds these documents from a
 * web3j transaction, its receipt and a function parameter entity.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document
import org.web3j.protocol.core.methods.response.Transaction
import org.web3j.protocol.core.methods.response.TransactionReceipt

@Document("transactionParams")
class TransactionParamEntity(
    @Id
    var _id: String,

    @Indexed(background = true)
    var transactionHash: String,

    @Indexed(background = true)
    var from: String,

    @Indexed(background = true)
    var to: String,
    var isPrivate: Boolean = false,

    @Indexed(background = true)
    var transactionType: TransactionType = TransactionType.Transfer,

    @Indexed(background = true)
    val type: String,

    @Indexed(background = true)
    val name: String,

    @Indexed(background = true)
    val value: Any,

    @Indexed(background = true)
    val direction: ParamDirection = ParamDirection.In
) {
    companion object {
        fun buildFrom(
            transaction: Transaction,
            transactionReceipt: TransactionReceipt,
            isPrivate: Boolean,
            funcParameter: FunctionParameterEntity,
            transactionType: TransactionType
        ): TransactionParamEntity {
            // The id joins the hash, the parameter direction and the parameter index, so writing
            // the same parameter again reuses one id. For example, hash h and index 0 give
            // h_<direction>_0. A transaction with no receiver creates a contract, so the receipt's
            // contract address is stored as to.
            return TransactionParamEntity(
                transaction.hash + "_" + funcParameter.direction + "_" + funcParameter.index,
                transaction.hash,
                transaction.from,
                transaction.to ?: transactionReceipt.contractAddress, isPrivate, transactionType,
                funcParameter.type, funcParameter.name, funcParameter.value, funcParameter.direction)
        }
    }
}
