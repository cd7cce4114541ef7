/*
 * Declares the hand-written event-parameter queries: a paged query and a batch lookup by
 * transaction and log position.
 */
package com.daldenix.epirus.explorer.db.repository.eventParam

import com.daldenix.epirus.explorer.db.entity.EventParamEntity
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query

interface EventParamCustom {

    fun findAllBy(query: Query, pageable: Pageable): Page<EventParamEntity>

    /**
     * Each pair holds a transactionHash and a logIndex that must match together.
     */
    fun findAllByTransactionHashAndLogIndex(transactionHashLogIndex: List<Pair<String, Long>>): List<EventParamEntity>
}
