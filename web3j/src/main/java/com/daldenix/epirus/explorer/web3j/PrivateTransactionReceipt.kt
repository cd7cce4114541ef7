/*
 * Wraps a web3j transaction receipt, adding a flag for whether the transaction is private.
 */
package com.daldenix.epirus.explorer.web3j

import org.web3j.protocol.core.methods.response.TransactionReceipt

/**
 * Copies every field listed here from the given receipt, passing the raw hex forms of the index,
 * block number and gas values so the superclass decodes them itself.
 */
class PrivateTransactionReceipt(
    val isPrivate: Boolean,
    transactionReceipt: TransactionReceipt
) : TransactionReceipt(
    transactionReceipt.transactionHash,
    transactionReceipt.transactionIndexRaw,
    transactionReceipt.blockHash,
    transactionReceipt.blockNumberRaw,
    transactionReceipt.cumulativeGasUsedRaw,
    transactionReceipt.gasUsedRaw,
    transactionReceipt.contractAddress,
    transactionReceipt.root,
    transactionReceipt.status,
    transactionReceipt.from,
    transactionReceipt.to,
    transactionReceipt.logs,
    transactionReceipt.logsBloom
)
