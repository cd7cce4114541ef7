/*
 * Decodes the input parameters of each transaction in a batch and stores one
 * TransactionParamEntity per decoded parameter. ingest flattens the lists built by
 * mapTransactionParams. That method strips the method selector, picks the constructor or function
 * ABI from MetadataService according to the transaction type, and decodes the remaining input
 * against it. A transaction contributes nothing when the free-version flag is set, no ABI is
 * found, or the ABI has no inputs.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.daldenix.epirus.explorer.db.entity.TransactionParamEntity
import com.daldenix.epirus.explorer.db.entity.TransactionType
import com.daldenix.epirus.explorer.db.repository.transactionParams.TransactionParamRepository

import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.ingestor.TransactionIngestionBatch
import io.blk.quorum.explorer.service.MetadataService
import io.blk.quorum.explorer.util.Contract
import io.blk.quorum.explorer.util.Metadata

import java.util.Optional

import mu.KLogging

import org.springframework.core.annotation.Order
import org.springframework.dao.DuplicateKeyException
import org.springframework.stereotype.Component

@Component
@Order(value = 11)
class TransactionParamIngestor(private val transactionParamRepository: TransactionParamRepository,
                               private val metadataService: MetadataService,
                               private val config: IngestorConfiguration) : IngestionBatchHandler {

    override fun ingest(ingestionBatch: IngestionBatch) {
        logger.info("Ingesting Transaction Params")
        // flatMap merges the per-transaction lists, so a transaction that yields no parameters
        // adds nothing.
        val transactionEntities = ingestionBatch.transactions.flatMap { mapTransactionParams(it) }
        logger.debug("Attempting to ingest transactions $transactionEntities")
        try {
            transactionParamRepository.saveAll(transactionEntities)
        } catch (e: DuplicateKeyException) {
            logger.warn("Attempting to insert duplicate transactions - skipping")
        }
    }

    private fun mapTransactionParams(batch: TransactionIngestionBatch): List<TransactionParamEntity> {
        // first throws NoSuchElementException unless the batch holds an account whose address is
        // the recipient or the created contract. This lookup runs before the length check below.
        val contractAccount = batch.accounts.first { it.address == batch.transaction.to || it.address == batch.receipt.contractAddress }
        val contractBinary = contractAccount.code
        if (batch.input.length < "0x".length + 8) {
            // Input too short to hold a method id
            return emptyList()
        }
        val rawInput = batch.input
        val methodId = rawInput.substring("0x".length, "0x".length + 8)
        // For a deployment, Contract extracts the parameters from the whole input. Otherwise they
        // are everything after the 10-character selector; for example, "0x12345678" followed by
        // "00ff" leaves "00ff".
        val rawParameters = when (batch.transactionType()) {
            TransactionType.ContractCreation -> Contract.extractConstructorParameters(rawInput)
            else -> rawInput.substring("0x".length + 8, rawInput.length)
        }
        val functionAbi = if (config.isFreeVersion) {
            Optional.empty()
        } else if (batch.transactionType() == TransactionType.ContractCreation) {
            // The constructor ABI is looked up by the account's code alone, while the function ABI
            // needs both the selector and that code.
            metadataService.findConstructorAbi(contractBinary)
        } else {
            metadataService.findFunctionAbi(methodId, contractBinary)
        }
        return functionAbi.map {
            // An ABI whose inputs are null gives an empty list instead of being decoded.
            if (it.abi.inputs != null) {
                val parameters = Metadata.decodeInputParameters(it, rawParameters)
                parameters.map { funcParameter ->
                    TransactionParamEntity.buildFrom(
                            batch.transaction,
                            batch.receipt,
                            batch.receipt.isPrivate,
                            funcParameter,
                            batch.transactionType())
                }
            } else {
                emptyList()
            }
        }.orElse(emptyList())
    }

    companion object : KLogging()
}
