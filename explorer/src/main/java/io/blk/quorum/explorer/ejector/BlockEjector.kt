/*
 * Removes the given block entities from the block repository, logging the attempt at debug level
 * before deleting.
 */
package io.blk.quorum.explorer.ejector

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class BlockEjector(private val blockRepository: BlockRepository) : Ejector {

    companion object : KLogging()

    override fun eject(vararg blocks: BlockEntity) {
        logger.debug("Attempted to eject blocks: $blocks")
        /**
         * The vararg array is copied to a list so it fits deleteAll's collection parameter.
         */
        blockRepository.deleteAll(blocks.toList())
    }

}
