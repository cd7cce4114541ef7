/*
 * Reads blocks for the explorer API. It serves a filtered, paged list of summary rows, a total
 * count, and a single block looked up by hash.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import io.blk.quorum.explorer.api.queries.FindBlocksQuery
import io.blk.quorum.explorer.model.BlockModel
import io.blk.quorum.explorer.model.LatestBlockModel
import io.blk.quorum.explorer.util.toISO8601String
import io.blk.quorum.explorer.util.toPageModel
import org.springframework.data.domain.PageRequest
import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Service
import java.util.Optional

@Service
class BlockService(
        private val blockRepository: BlockRepository
) {

    fun findBlocks(query: FindBlocksQuery): LatestBlockModel {

        // The query supplies both the criteria and the pageable. The rows and the paging model are
        // built from this one page result, so the two always describe the same page.
        val blocks = blockRepository.findAllBy(Query(query.asCriteria()), query.asPageable())

        val data = blocks.map { entity ->
            LatestBlockModel.BlockRowModel(
                    number = entity.number,
                    hash = entity.hash,
                    timestampISO = entity.timestamp.toISO8601String(),
                    transactionCount = entity.transactionCount
            )
        }.toList()

        return LatestBlockModel(
                paging = blocks.toPageModel(query),
                data = data
        )
    }

    fun getBlocksCount(): Long {
        // The first page of 25 is fetched only for its totalElements. That total counts every
        // block, whatever the page size.
        return blockRepository.findAll(PageRequest.of(0, 25)).totalElements
    }

    fun findByHash(hash: String): Optional<BlockModel> {
        // The hash is passed exactly as given and is not lower-cased. An empty Optional means no
        // block has that ID.
        return blockRepository.findById(hash).map { BlockModel.buildFromEntity(it) }
    }
}
