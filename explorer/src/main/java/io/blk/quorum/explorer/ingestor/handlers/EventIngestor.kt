/*
 * Turns every receipt log in an ingestion batch into an EventEntity and stores them all with one
 * saveAll call. Each log is paired with its transaction batch so that mapEvent can find the
 * emitting contract's bytecode among the batch accounts. MetadataService resolves an event name
 * from that bytecode unless the free version is configured. @Order(10) ranks this handler ahead of
 * higher-valued handlers such as EventParamsIngestor (15) when Spring sorts them.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.daldenix.epirus.explorer.db.toEpochMilli
import com.daldenix.epirus.explorer.db.entity.EventEntity
import com.daldenix.epirus.explorer.db.repository.event.EventRepository

import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import io.blk.quorum.explorer.ingestor.TransactionIngestionBatch
import io.blk.quorum.explorer.service.MetadataService

import mu.KLogging

import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component
import org.web3j.protocol.core.methods.response.Log

@Component
@Order(10)
class EventIngestor(
    private val eventRepository: EventRepository,
    private val metadataService: MetadataService,
    private val config: IngestorConfiguration
) : IngestionBatchHandler {

    override fun ingest(ingestionBatch: IngestionBatch) {
        logger.info("Ingesting Events")
        // Each log is paired with its owning batch, so a transaction without logs adds nothing;
        // mapping runs outside the try, so exceptions from mapEvent propagate.
        val events = ingestionBatch.transactions
            .flatMap { txBatch -> txBatch.receipt.logs.map { txBatch to it } }
            .map { mapEvent(it.first, it.second) }

        try {
            eventRepository.saveAll(events)
        } catch (e: IllegalArgumentException) {
            logger.warn("This event cannot be decoded")
        }
    }

    private fun mapEvent(batch: TransactionIngestionBatch, log: Log): EventEntity {
        // The emitting contract is either the transaction recipient or the contract it created
        val contractBinaryCode = batch.accounts.first { it.address == batch.transaction.to || it.address == batch.receipt.contractAddress }.code
        // In the free version the name is left null and no metadata lookup is made.
        val eventName = if (config.isFreeVersion) null else metadataService.getEventName(contractBinaryCode, log)
        return EventEntity(log.transactionHash,
                        log.logIndex.toLong(),
                        batch.receipt.from,
                        batch.receipt.to ?: batch.receipt.contractAddress,
                        log.address,
                        batch.block.timestamp.toEpochMilli(),
                        log.blockNumber.toLong(),
                        log.blockHash,
                        log.data,
                        log.topics,
                        eventName
        )
    }

    companion object : KLogging()
}
