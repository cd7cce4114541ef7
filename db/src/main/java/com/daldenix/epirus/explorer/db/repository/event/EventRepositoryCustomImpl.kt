/*
 * Implements the custom event queries directly against MongoTemplate. The two distinct methods
 * filter events by recipient address and return the set of unique values of one field. findAllBy
 * runs a caller-built Query with paging applied, then wraps the rows in a Page whose total comes
 * from a lazily run count.
 */
package com.daldenix.epirus.explorer.db.repository.event

import com.daldenix.epirus.explorer.db.entity.EventEntity
import mu.KLogging
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository

@Repository
class EventRepositoryCustomImpl(private val mongoTemplate: MongoTemplate) : EventRepositoryCustom {

    companion object : KLogging()

    /**
     * Returns the distinct first topics of events sent to the address that have no eventName field
     * stored.
     */
    override fun distinctTopics(addressHash: String): List<String> {
        val query = Query(Criteria()
            .andOperator(Criteria.where("to").`is`(addressHash), Criteria.where("eventName").exists(false)))
        /**
         * "topics.0" is Mongo's path to the first array element, so only index 0 of each topics
         * list is collected.
         */
        return mongoTemplate.findDistinct(query, "topics.0", EventEntity::class.java, String::class.java)
    }

    override fun distinctEventNames(addressHash: String): List<String> {
        // andOperator wraps a single criterion, so this matches exactly the documents whose "to"
        // equals addressHash.
        val query = Query(Criteria().andOperator(Criteria.where("to").`is`(addressHash)))
        return mongoTemplate.findDistinct(query, "eventName", EventEntity::class.java, String::class.java)
    }

    override fun findAllBy(query: Query, pageable: Pageable): Page<EventEntity> {
        val list = mongoTemplate.find(query.with(pageable), EventEntity::class.java)
        // PageableExecutionUtils runs the count lambda only when the total cannot be inferred from
        // the page. For example, page 0 of size 20 returning 7 rows gives a total of 7 with no
        // count query.
        return PageableExecutionUtils.getPage(list, pageable) {
            this.mongoTemplate.count(query, EventEntity::class.java)
        }
    }
}
