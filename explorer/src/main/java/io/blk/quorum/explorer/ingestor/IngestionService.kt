package io.blk.quorum.explorer.ingestor

import com.google.common.base.Stopwatch
import com.daldenix.epirus.explorer.web3j.PrivateTransactionReceipt
import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.util.flattenTransactions
import java.util.concurrent.TimeUnit
import kotlin.streams.toList
import mu.KLogging
import org.springframework.stereotype.Component
import org.web3j.protocol.core.methods.response.EthBlock
import org.web3j.protocol.core.methods.response.Transaction
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.DefaultBlockParameterNumber
import org.web3j.quorum.Quorum

@Component
class IngestionService(
    private val quorum: Quorum,
    private val ingestors: List<IngestionBatchHandler>,
    private val config: IngestorConfiguration
) {

    /**
     * Fetches the block only to learn its number, then reuses the number-based path, which fetches
     * the same block again with its full transactions.
     */
    fun ingest(blockHash: String) {
        val blockOnNode = quorum.ethGetBlockByHash(blockHash, true).send().block
        ingest(listOf(blockOnNode.number.toLong()))
    }

    fun ingest(blockNumbers: List<Long>) {

        val stopwatch = Stopwatch.createStarted()
        // Each block is fetched in parallel, but the stream's toList keeps the order of
        // blockNumbers. An exception from any fetch aborts the whole batch.
        val blocks = blockNumbers.parallelStream()
            .map { block -> getBlock(block) }
            .toList()

        // One receipt is fetched per transaction across all blocks, also in parallel. Each receipt
        // is tagged with whether the transaction counts as private.
        val transactionReceipts = blocks.flattenTransactions().parallelStream()
            .map { transaction -> transactionReceipt(transaction) }
            .toList()

        // Gathers the to, from and contractAddress of every receipt. Nulls are dropped: a contract
        // creation has no to, and a plain call has no contractAddress. Duplicates are then
        // removed, so each address is queried once.
        val accounts = transactionReceipts
            .flatMap { listOf(it.to, it.from, it.contractAddress) }
            .filterNotNull()
            .distinct()
            .parallelStream()
            .map { addr -> getAccount(addr) }
            .toList()

        // Runs sequentially, and each transaction is paired with its receipt and block by a linear
        // search in getTransaction.
        val transactions = blocks.flattenTransactions()
            .map { transaction -> getTransaction(transaction, blocks, transactionReceipts, accounts) }
        logger.info { "fetching ${blockNumbers.size} blocks took ${stopwatch.elapsed(TimeUnit.SECONDS)}s" }

        // All blocks, transactions and accounts go out as one batch, so handlers see the range
        // together.
        ingestBatch(IngestionBatch(blocks, transactions, accounts))
    }

    private fun getTransaction(transaction: Transaction,
                               blocks: List<EthBlock.Block>,
                               receipts: List<PrivateTransactionReceipt>,
                               accounts: List<AccountIngestionBatch>): TransactionIngestionBatch {

        // first throws if nothing matches. A match always exists here, because receipts and blocks
        // were built from these same transactions.
        val receipt = receipts.first { it.transactionHash ==  transaction.hash }
        val block = blocks.first { it.hash == transaction.blockHash }
        // For private transactions, the input kept is the decoded payload rather than the raw
        // input.
        val input = getInput(transaction, receipt.isPrivate)

        return TransactionIngestionBatch(block, transaction, receipt, input, accounts)
    }

    private fun getInput(transaction: Transaction, isPrivate: Boolean): String {
        if (isPrivate) {
            // Asks the node for the private payload, keyed by the transaction's raw input. If the
            // response or its payload is null, the raw input is used instead.
            val privatePayload = quorum.quorumGetPrivatePayload(transaction.input)
                .send()
            if (privatePayload?.privatePayload != null) {
                return privatePayload.privatePayload
            }
        }

        return transaction.input
    }

    private fun getBlock(blockNumber: Long): EthBlock.Block {
        return try {
            quorum.ethGetBlockByNumber(DefaultBlockParameterNumber(blockNumber), true)
                .send()
                .block
        } catch (e: Exception) {
            logger.error("Failed to get block $blockNumber", e)
            throw e
        }
    }

    private fun transactionReceipt(transaction: Transaction): PrivateTransactionReceipt {
        try {
            // Quorum marks private transactions with a v value of 37 or 38
            val isPrivate = config.isPrivateQuorumEnabled && (transaction.v == 37L || transaction.v == 38L)
            val transactionReceipt = quorum.ethGetTransactionReceipt(transaction.hash)
                .send()
                .transactionReceipt
                .get()
            return PrivateTransactionReceipt(isPrivate, transactionReceipt)
        } catch (e: Exception) {
            logger.error("Failed to fetch transactionReceipt ${transaction.hash}", e)
            throw e
        }
    }

    private fun getAccount(address: String): AccountIngestionBatch {
        // Code and balance are read at the latest block, not at the ingested block, so they show
        // current state.
        val code = quorum.ethGetCode(address, DefaultBlockParameterName.LATEST).send().code
        val balance = quorum.ethGetBalance(address, DefaultBlockParameterName.LATEST).send().balance
        return AccountIngestionBatch(address, code, balance)
    }

    private fun ingestBatch(ingestionBatch: IngestionBatch) {
        val stopwatch = Stopwatch.createStarted()
        // The batch must hold at least one block, since first() and last() throw on an empty list.
        // The logged range assumes blocks are in ascending order.
        logger.info { "ingesting block range ${ingestionBatch.blocks.first().number}..${ingestionBatch.blocks.last().number} (${ingestionBatch.blocks.size})" }
        // Handlers run one after another in list order. The first failure is logged and rethrown,
        // so later handlers never see the batch.
        ingestors.forEach {
            try {
                it.ingest(ingestionBatch)
            } catch (e: Exception) {
                logger.error("${it.javaClass.simpleName} error ingesting range ${ingestionBatch.blocks.first().number}..${ingestionBatch.blocks.last().number}", e)
                throw e
            }
        }
        stopwatch.stop()
        logger.info { "ingesting block range ${ingestionBatch.blocks.first().number}..${ingestionBatch.blocks.last().number} (${ingestionBatch.blocks.size}) took ${stopwatch.elapsed(TimeUnit.SECONDS)}s" }
    }

    companion object: KLogging()
}
