/*
 * Declares the hand-written event queries that Spring Data cannot derive from method names.
 */
package com.daldenix.epirus.explorer.db.repository.event

import com.daldenix.epirus.explorer.db.entity.EventEntity
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query

interface EventRepositoryCustom {

    fun findAllBy(query: Query, pageable: Pageable): Page<EventEntity>

    /**
     * Both distinct methods are scoped to events whose "to" field equals addressHash.
     */
    fun distinctEventNames(addressHash: String): List<String>

    fun distinctTopics(addressHash: String): List<String>
}
