/*
 * Block operations beyond derived queries, implemented with MongoTemplate by BlockRepositoryImpl:
 * bulk delete by id, verification timestamping, paged ad-hoc queries and the latest block number.
 */
package com.daldenix.epirus.explorer.db.repository.block

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query
import java.time.Instant

interface BlockRepositoryCustom {
    fun deleteByIdIn(ids: List<String>)
    fun updateTimeVerified(entity: BlockEntity, timeVerified: Instant)
    fun findAllBy(query: Query, pageable: Pageable): Page<BlockEntity>
    fun getMostRecentBlockNumber(): Long
}
