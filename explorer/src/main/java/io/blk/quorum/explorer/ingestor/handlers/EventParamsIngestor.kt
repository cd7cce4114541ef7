/*
 * Decodes each receipt log into one EventParamEntity per input of the matching event ABI and saves
 * every row from the batch in one saveAll call. Nothing runs in the free version. Logs are paired
 * with their transaction batch so the emitting contract's bytecode can be found among the batch
 * accounts. MetadataService supplies the event ABI, and Metadata.getValueOfParam extracts each
 * value. A failure on one log is logged and yields no rows, while the other logs are still
 * decoded.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.daldenix.epirus.explorer.db.entity.EventParamEntity
import com.daldenix.epirus.explorer.db.repository.eventParam.EventParamRepository

import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.ingestor.TransactionIngestionBatch
import io.blk.quorum.explorer.service.MetadataService
import io.blk.quorum.explorer.util.Metadata

import mu.KLogging

import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component
import org.web3j.protocol.core.methods.response.Log

@Component
@Order(15)
class EventParamsIngestor(
        private val eventParamRepository: EventParamRepository,
        private val metadataService: MetadataService,
        private val config: IngestorConfiguration
) : IngestionBatchHandler {

    override fun ingest(ingestionBatch: IngestionBatch) {
        // In the free version the handler returns before any decoding, so no parameters are
        // stored.
        if (config.isFreeVersion) {
            return
        }
        logger.info("Ingesting Events")
        val events = ingestionBatch.transactions
                .flatMap { txBatch -> txBatch.receipt.logs.map { txBatch to it } }
                .flatMap {
                    // Any exception is caught per log, including first() finding no matching
                    // account, so one undecodable log contributes an empty list.
                    try {
                        mapEvent(it.first, it.second)
                    } catch (e: Exception) {
                        logger.error("FAILED TO DECODE EVENT ON TX HASH ${it.first.transaction.hash}", e)
                        listOf<EventParamEntity>()
                    }
                }
        // saveAll is also called with an empty list, and exceptions from the repository are not
        // caught here.
        eventParamRepository.saveAll(events)
    }

    private fun mapEvent(batch: TransactionIngestionBatch, log: Log): List<EventParamEntity> {
        // The emitting contract is either the transaction recipient or the contract it created
        val contractBinaryCode = batch.accounts.first { it.address == batch.transaction.to || it.address == batch.receipt.contractAddress }.code
        // Decoding is attempted only when the contract has bytecode other than "0x" (no code) and
        // the log has at least one topic.
        return when (contractBinaryCode != "0x" && log.topics.size > 0) {
            true -> {
                // An empty Optional from getEventAbi yields no rows. Otherwise, an event with
                // inputs (address from, uint256 value) yields two rows with indexes 0 and 1.
                metadataService.getEventAbi(contractBinaryCode, log)
                        .map { metadataAbi ->
                            metadataAbi.abi.inputs.mapIndexed {
                                idx, namedType -> EventParamEntity(
                                        log.transactionHash,
                                        log.logIndex.toLong(),
                                        idx,
                                        namedType.type,
                                        namedType.name,
                                        Metadata.getValueOfParam(namedType, metadataAbi, log, idx)
                            )
                            }
                        }
                        .orElse(listOf())
            }
            else -> listOf()
        }
    }

    companion object : KLogging()
}
