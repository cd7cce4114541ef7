/*
 * Runs custom event-parameter queries through MongoTemplate. One method ORs together one exact
 * transactionHash and logIndex match per requested pair and fetches them all in one query. The
 * other applies paging to a caller-built Query and supplies a lazily evaluated total.
 */
package com.daldenix.epirus.explorer.db.repository.eventParam

import com.daldenix.epirus.explorer.db.entity.EventParamEntity
import mu.KLogging
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository

@Repository
class EventParamCustomImpl(private val mongoTemplate: MongoTemplate) : EventParamCustom {

    companion object : KLogging()

    override fun findAllByTransactionHashAndLogIndex(transactionHashLogIndex: List<Pair<String, Long>>): List<EventParamEntity> {

        /**
         * Each pair becomes its own conjunction. For example, ("0xa",1) and ("0xb",2) yield
         * {transactionHash:"0xa",logIndex:1} and {transactionHash:"0xb",logIndex:2}.
         */
        val criteria = transactionHashLogIndex.map { Criteria.where("transactionHash").`is`(it.first).and("logIndex").`is`(it.second) }
        /**
         * The conjunctions are combined with $or so every pair is fetched in a single round trip.
         */
        return mongoTemplate.find(Query(Criteria().orOperator(*criteria.toTypedArray())), EventParamEntity::class.java)
    }

    /**
     * The count lambda runs only when the page contents cannot determine the total.
     */
    override fun findAllBy(query: Query, pageable: Pageable): Page<EventParamEntity> {
        val list = mongoTemplate.find(query.with(pageable), EventParamEntity::class.java)
        return PageableExecutionUtils.getPage(list, pageable) {
            this.mongoTemplate.count(query, EventParamEntity::class.java)
        }
    }
}
