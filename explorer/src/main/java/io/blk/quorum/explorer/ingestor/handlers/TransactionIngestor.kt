/*
 * Converts each transaction in an ingestion batch into a TransactionEntity and stores them all in
 * one saveAll call. ingest drives mapTransaction, which asks getTransactionFunctionMetaData
 * whether the transaction deploys a contract, calls a contract account present in the batch, or
 * neither. For the first two cases it looks up an ABI through MetadataService and attaches the
 * function name, kind and state mutability. When the free-version flag is set, or for plain
 * transfers, entities carry no function metadata.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.entity.FunctionType
import com.daldenix.epirus.explorer.db.entity.StateMutability
import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import com.daldenix.epirus.explorer.db.entity.TransactionFunctionMetaDataEntity
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository

import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.ingestor.TransactionIngestionBatch
import io.blk.quorum.explorer.service.MetadataService

import mu.KLogging

import org.springframework.core.annotation.Order
import org.springframework.dao.DuplicateKeyException
import org.springframework.stereotype.Component

@Component
@Order(value = 2)
class TransactionIngestor(private val transactionRepository: TransactionRepository,
                          private val metadataService: MetadataService,
                          private val config: IngestorConfiguration
) : IngestionBatchHandler {

    @Trace
    override fun ingest(ingestionBatch: IngestionBatch) {
        logger.info("Ingesting Transaction")
        // One entity per transaction, in batch order; an empty batch passes an empty list to
        // saveAll.
        val transactionEntities = ingestionBatch.transactions.map { mapTransaction(it) }
        logger.debug("Attempting to ingest transactions $transactionEntities")
        try {
            transactionRepository.saveAll(transactionEntities)
        } catch (e: DuplicateKeyException) {
            logger.warn("Attempting to insert duplicate transactions - skipping")
        }
    }

    private fun mapTransaction(batch: TransactionIngestionBatch): TransactionEntity {
        val transactionType = batch.transactionType()
        val functionMetaData = getTransactionFunctionMetaData(batch)
        return TransactionEntity.buildFrom(
                batch.block,
                batch.transaction,
                batch.receipt,
                batch.receipt.isPrivate,
                functionMetaData,
                batch.input,
                transactionType)
    }

    private fun getTransactionFunctionMetaData(batch: TransactionIngestionBatch): TransactionFunctionMetaDataEntity? {
        // A contract address in the receipt marks a deployment. This check is tested before the
        // call check, so a deployment is never treated as a call.
        val isContractCreation = batch.receipt.contractAddress != null
        // A call is recognised only when the batch's accounts include the recipient address
        // flagged as a contract. A transaction to an address absent from the batch gets no
        // metadata.
        val isContractCall = batch.accounts.any { it.address == batch.transaction.to && it.isContract }
        return if (config.isFreeVersion) {
            null
        } else if (isContractCreation) {
            getContractCreationMeta(batch)
        } else if (isContractCall) {
            getContractCallMeta(batch)
        } else {
            null
        }
    }

    private fun getContractCreationMeta(batch: TransactionIngestionBatch): TransactionFunctionMetaDataEntity? {
        return metadataService.findConstructorAbi(batch.input).map {
            // The ABI mutability string is matched case-insensitively as a prefix of the enum
            // names, and the first match in declaration order wins. For example, "nonpayable"
            // selects NonPayable. A missing value, or one that matches nothing, falls back to
            // NonPayable.
            val stateMutability = it.abi.stateMutability ?: "NonPayable"
            val mutability = StateMutability.values().find { it.name.startsWith(stateMutability, ignoreCase = true) }
                    ?: StateMutability.NonPayable
            TransactionFunctionMetaDataEntity(
                    functionName = "constructor",
                    type = FunctionType.Constructor,
                    stateMutability = mutability)
        }.orElse(null)
    }

    private fun getContractCallMeta(batch: TransactionIngestionBatch): TransactionFunctionMetaDataEntity? {
        // A selector needs the 0x prefix plus 8 hex characters, so the input must be at least 10
        // characters long.
        if (batch.input.length < "0x".length + 8) {
            // Input too short to hold a method id
            return null
        }
        // For example, input "0x12345678abcd" gives methodId "12345678".
        val methodId = batch.input.substring("0x".length, "0x".length + 8)
        // first throws when nothing matches. This path is reached only after isContractCall found
        // an account whose address equals the recipient, so a match exists.
        val contractAccount = batch.accounts.first { it.address == batch.transaction.to || it.address == batch.receipt.contractAddress }
        val contractBinary = contractAccount.code
        return metadataService.findFunctionAbi(methodId, contractBinary).map {
            // An ABI entry without a name is recorded as "fallback". Its type string is
            // prefix-matched the same way as mutability, defaulting to Function.
            val name = it.abi.name ?: "fallback"
            val type = FunctionType.values().find { functionType -> functionType.name.startsWith(it.abi.type, ignoreCase = true) }
                    ?: FunctionType.Function
            val mutability = StateMutability.values().find { mutabilityValue -> mutabilityValue.name.startsWith(it.abi.stateMutability ?: "NonPayable", ignoreCase = true) }
                    ?: StateMutability.NonPayable
            TransactionFunctionMetaDataEntity(
                    functionName = name,
                    type = type,
                    stateMutability = mutability)
        }.orElse(null)
    }

    companion object : KLogging()
}
