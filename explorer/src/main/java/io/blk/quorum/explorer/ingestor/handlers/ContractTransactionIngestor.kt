/*
 * Updates the stored record of each contract that a batch's transactions called, using the latest
 * such call. A transaction counts as a contract call only when its own account list holds its
 * recipient, flagged as a contract. The handler reads that contract's transaction count from the
 * repository and builds transaction metadata from the receipt, block and transaction. It then
 * passes the metadata, the account balance and the count to `contractRepository.update`.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.toEpochMilli
import com.daldenix.epirus.explorer.db.entity.ContractTransactionMeta
import com.daldenix.epirus.explorer.db.entity.EthereumValue
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.ingestor.TransactionIngestionBatch
import mu.KLogging
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

@Component
@Order(4)
class ContractTransactionIngestor(
    private val transactionRepository: TransactionRepository,
    private val contractRepository: ContractRepository
) : IngestionBatchHandler {
  @Trace
  override fun ingest(ingestionBatch: IngestionBatch) {
    logger.info("Ingesting ContractTransaction")
    // Latest first, so the last call to each contract in the batch is the one kept
    ingestionBatch.transactions.asReversed()
        .filter { isContractCall(it) }
        .distinctBy { it.transaction.to }
        .forEach {
          // Because of `distinctBy`, each contract gets exactly one update per batch, however many
          // calls it received.
          updateContract(it)
        }
  }

  /**
   * A transaction whose recipient is missing from its own account list is never treated as a
   * contract call, even if the recipient is a contract.
   */
  private fun isContractCall(batch: TransactionIngestionBatch) = batch.accounts.any { it.address == batch.transaction.to && it.isContract }

  private fun updateContract(batch: TransactionIngestionBatch) {
    val contractAddress = batch.transaction.to
    val account = batch.accounts.first { it.address == contractAddress }
    // The count adds the stored sent and received transactions, so 3 from and 5 to give 8.
    var transactionCount = (transactionRepository.countFromByAddress(contractAddress)
        + transactionRepository.countToByAddress(contractAddress))
    // The current transaction counts even if it is not stored yet
    if (transactionCount == 0L) transactionCount = 1L
    // The block timestamp is stored as epoch milliseconds, and the block number is narrowed to a
    // `Long`.
    val transactionMeta = ContractTransactionMeta(
        hash = batch.receipt.transactionHash,
        timestamp = batch.block.timestamp.toEpochMilli(),
        blockNumber = batch.block.number.toLong(),
        blockHash = batch.block.hash,
        isPrivate = batch.receipt.isPrivate,
        value = EthereumValue(batch.transaction.value),
        from = batch.transaction.from,
        to = contractAddress)
    // The balance comes from the account snapshot in this transaction's batch, not from a fresh
    // node query.
    contractRepository.update(contractAddress,
        transactionMeta, account.balance, transactionCount)
  }

  companion object : KLogging()
}
