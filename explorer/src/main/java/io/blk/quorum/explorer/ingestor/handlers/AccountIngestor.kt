/*
 * Turns the wallet accounts of an ingestion batch into account entities and saves them in one
 * call. Each entity carries the batch's balance plus a transaction count read from the transaction
 * repository, so mapping issues queries for every account. With @Order(5) it sorts after the
 * contract creation handler (3) and before the block handler (10) wherever Spring orders these
 * handlers.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.entity.AccountEntity
import com.daldenix.epirus.explorer.db.entity.EthereumValue
import com.daldenix.epirus.explorer.db.repository.account.AccountRepository
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository
import io.blk.quorum.explorer.ingestor.AccountIngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import kotlin.streams.toList
import mu.KLogging
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

@Component
@Order(5)
class AccountIngestor(private val accountRepository: AccountRepository, private val transactionRepository: TransactionRepository) : IngestionBatchHandler {

    @Trace
    override fun ingest(ingestionBatch: IngestionBatch) {
        logger.info("Ingesting Account")

        // Non-wallet accounts are dropped, and the rest are mapped on a parallel stream, so the
        // per-account count queries run concurrently.
        val accounts = ingestionBatch.accounts
                .filter{ it.isWallet }
                .parallelStream()
                .map(::mapAccount)
                .toList()

        accountRepository.saveAll(accounts)
    }

    private fun mapAccount(accountIngestionBatch: AccountIngestionBatch): AccountEntity {
        logger.debug { "Checking transactionCount" }
        // The count is sent plus received, so 3 transactions from the address and 2 to it give 5.
        val transactionCount = (transactionRepository.countFromByAddress(accountIngestionBatch.address) + transactionRepository.countToByAddress(accountIngestionBatch.address))
        logger.debug { "Checking transactionCount $transactionCount" }
        return AccountEntity(
                address = accountIngestionBatch.address,
                balance = EthereumValue(accountIngestionBatch.balance),
                transactionCount = transactionCount)
    }

    companion object : KLogging()


}
