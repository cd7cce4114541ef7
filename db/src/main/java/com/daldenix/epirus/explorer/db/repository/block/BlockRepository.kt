/*
 * Block storage repository keyed by string id, with lookup by block number plus the custom Mongo
 * operations of BlockRepositoryCustom.
 */
package com.daldenix.epirus.explorer.db.repository.block

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import org.springframework.data.repository.PagingAndSortingRepository
import java.util.Optional

interface BlockRepository :
        PagingAndSortingRepository<BlockEntity, String>,
        BlockRepositoryCustom {

    fun findByNumber(blockNumber: Long): Optional<BlockEntity>

}
