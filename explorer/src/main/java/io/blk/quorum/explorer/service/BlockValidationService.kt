package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import io.blk.quorum.explorer.ejector.Ejector
import io.blk.quorum.explorer.ingestor.IngestionService
import io.blk.quorum.explorer.model.BlockModel
import org.springframework.stereotype.Service
import org.web3j.protocol.core.DefaultBlockParameterNumber
import org.web3j.quorum.Quorum
import java.time.Instant
import java.util.Optional

@Service
class BlockValidationService(
        private val blockRepository: BlockRepository,
        private val ejectors: List<Ejector>,
        private val quorum: Quorum,
        private val ingestionService: IngestionService) {

    /**
     * Looks up the stored block by number. If none is stored, nothing is validated or ingested.
     */
    fun validateBlock(blockNumber: Long) {
        blockRepository.findByNumber(blockNumber).map { validateBlock(it) }
    }

    /**
     * Re-reads after validating or ingesting, so the result is the stored replacement. It is empty
     * if ingestion stored nothing under this hash.
     */
    fun validateBlock(blockHash: String): Optional<BlockModel> {
        blockRepository.findById(blockHash).map { validateBlock(it) }.orElseGet {
            // block doesn't exist in table
            ingestionService.ingest(blockHash)
        }
        // whether we have some object to return or not
        return blockRepository.findById(blockHash).map { BlockModel.buildFromEntity(it) }
    }

    private fun validateBlock(existingBlock: BlockEntity) {
        val currentBlock = quorum.ethGetBlockByNumber(DefaultBlockParameterNumber(existingBlock.number), true).send()
                .block
        // if the hash matches the node's block mark it verified, otherwise eject it and ingest the node's block
        if (existingBlock.hash != currentBlock.hash) {
            // Every ejector removes the stale block before the node's block is ingested in its
            // place.
            ejectors.forEach { it.eject(existingBlock) }
            ingestionService.ingest(currentBlock.hash)
        } else {
            // A matching hash only refreshes the verification time. The stored data is left as is.
            blockRepository.updateTimeVerified(existingBlock, Instant.now())
        }
    }

    /**
     * Unlike validateBlock, this ingests the node's block at this number without checking for a
     * stored copy. It is empty if the node has no block at this number.
     */
    fun ingest(blockNumber: Long): Optional<BlockModel> {
        val block = quorum.ethGetBlockByNumber(DefaultBlockParameterNumber(blockNumber), true).send().block
                ?: return Optional.empty()
        ingestionService.ingest(block.hash)
        return blockRepository.findById(block.hash).map { BlockModel.buildFromEntity(it) }
    }
}
