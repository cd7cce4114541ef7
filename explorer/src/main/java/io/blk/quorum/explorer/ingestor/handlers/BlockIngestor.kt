/*
 * Converts each block of an ingestion batch into a block entity and stores them all with one
 * saveAll call, ordered at 10 among the batch handlers.
 */
package io.blk.quorum.explorer.ingestor.handlers

import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.entity.BlockEntity
import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import io.blk.quorum.explorer.ingestor.IngestionBatch
import io.blk.quorum.explorer.ingestor.IngestionBatchHandler
import mu.KLogging
import org.springframework.core.annotation.Order
import org.springframework.dao.DuplicateKeyException
import org.springframework.stereotype.Component

@Component
@Order(10)
class BlockIngestor(private val blockRepository: BlockRepository) : IngestionBatchHandler {

    @Trace
    override fun ingest(ingestionBatch: IngestionBatch) {
        logger.debug { "Attempted to ingest blocks: ${ingestionBatch}.blocks" }

        val blockEntities = ingestionBatch.blocks.map(BlockEntity.Companion::buildFrom)
        // A duplicate key means the blocks were already stored, and the exception is only logged
        // at debug, so re-ingesting a block does not fail the handler.
        try {
            blockRepository.saveAll(blockEntities)
        } catch (e: DuplicateKeyException){
            logger.debug { "Attempting to insert duplicate blocks - skipping" }
        }
    }

    companion object : KLogging()
}
