/*
 * Custom block operations run directly on MongoTemplate and are joined into BlockRepository; the
 * verification write reaches both blocks and their transactions.
 */
package com.daldenix.epirus.explorer.db.repository.block

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import com.daldenix.epirus.explorer.db.entity.SettingEntity
import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import mu.KLogging
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.mongodb.core.query.Update
import org.springframework.data.mongodb.core.query.isEqualTo
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository
import java.time.Instant
import kotlin.math.max

@Repository
class BlockRepositoryImpl(private val mongoTemplate: MongoTemplate) : BlockRepositoryCustom {

    companion object : KLogging()

    /**
     * Returns the larger of the highest stored block number and the ingestHistoryToBlock setting,
     * each 0 when absent: blocks up to 120 with the setting at 500 give 500, and an empty database
     * gives 0.
     */
    override fun getMostRecentBlockNumber(): Long {
        val blockEntity = mongoTemplate.findOne(Query()
                .with(Sort(Sort.Direction.DESC, "number"))
                .limit(1), BlockEntity::class.java)
        val highestBlockNumber = blockEntity?.number ?: 0L
        val toBlockNumber = mongoTemplate.findById("ingestHistoryToBlock", SettingEntity::class.java)?.value?.toLong() ?: 0L
        return max(highestBlockNumber, toBlockNumber)
    }

    override fun findAllBy(query: Query, pageable: Pageable): Page<BlockEntity> {
        val filteredQuery = query.with(pageable)
        val list = mongoTemplate.find(filteredQuery, BlockEntity::class.java)
        // getPage runs the count only when the total can't be inferred from this page, e.g. a
        // first page of size 20 holding 7 blocks has total 7 with no count.
        return PageableExecutionUtils.getPage(
                list,
                pageable
        ) { mongoTemplate.count(query, BlockEntity::class.java) }
    }

    /**
     * Stamps epoch milliseconds on the block whose id is the entity hash and on every transaction
     * carrying that block hash, as two separate writes.
     */
    override fun updateTimeVerified(entity: BlockEntity, timeVerified: Instant) {
        val findVal = Criteria.where("_id")
        mongoTemplate.updateFirst(Query(findVal.isEqualTo(entity.hash)), Update.update("timestampVerified", timeVerified.toEpochMilli()), BlockEntity::class.java)

        val findVal2 = Criteria.where("blockHash")
        mongoTemplate.updateMulti(Query(findVal2.isEqualTo(entity.hash)), Update.update("timestampVerified", timeVerified.toEpochMilli()), TransactionEntity::class.java)
    }

    /**
     * An empty list matches no documents, so nothing is removed.
     */
    override fun deleteByIdIn(ids: List<String>) {
        mongoTemplate.remove(Query(Criteria.where("_id").`in`(ids)), BlockEntity::class.java)
    }

}
