/*
 * Holds one transaction together with its block, receipt, input and the account batches it
 * touched, and classifies it into a TransactionType from those pieces.
 */
package io.blk.quorum.explorer.ingestor

import com.daldenix.epirus.explorer.db.entity.TransactionType
import com.daldenix.epirus.explorer.web3j.PrivateTransactionReceipt
import org.web3j.protocol.core.methods.response.EthBlock
import org.web3j.protocol.core.methods.response.Transaction

class TransactionIngestionBatch(
        val block: EthBlock.Block,
        val transaction: Transaction,
        val receipt: PrivateTransactionReceipt,
        val input: String,
        val accounts: List<AccountIngestionBatch>
) {

    fun transactionType(): TransactionType {
        val isContractCreation = receipt.contractAddress != null
        val isContractCall = accounts.any { it.address == transaction.to && it.isContract }

        // Branch order matters: a creation wins over a call, so a private deployment gives
        // PrivateContractCreation; a private transaction whose target is not a known contract
        // account falls to Opaque, and a public one to Transfer.
        return when {
            isContractCreation && receipt.isPrivate -> TransactionType.PrivateContractCreation
            isContractCreation -> TransactionType.ContractCreation
            isContractCall && receipt.isPrivate -> TransactionType.PrivateContractCall
            isContractCall -> TransactionType.ContractCall
            receipt.isPrivate -> TransactionType.Opaque
            else -> TransactionType.Transfer
        }
    }
}
