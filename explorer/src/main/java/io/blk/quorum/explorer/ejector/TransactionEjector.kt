/*
 * Deletes every stored transaction whose block hash matches one of the given blocks, the
 * transaction-side counterpart of block ejection.
 */
package io.blk.quorum.explorer.ejector

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class TransactionEjector(private val transactionRepository: TransactionRepository) : Ejector {

    companion object : KLogging()

    override fun eject(vararg blocks: BlockEntity) {
        /**
         * Blocks with a null hash are dropped, so none of their transactions match; three blocks,
         * one with a null hash, give two hashes.
         */
        val blockHashes = blocks.mapNotNull { it.hash }
        logger.debug("Attempting to eject transactions in blocks: $blockHashes")
        transactionRepository.deleteAllByBlockHashIn(blockHashes)
    }
}
