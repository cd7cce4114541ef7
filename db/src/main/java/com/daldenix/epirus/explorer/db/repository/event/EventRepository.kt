/*
 * Spring Data repository for event documents, keyed by a String id, with paged standard queries
 * plus the custom Mongo queries.
 */
package com.daldenix.epirus.explorer.db.repository.event

import com.daldenix.epirus.explorer.db.entity.EventEntity
import org.springframework.data.repository.PagingAndSortingRepository

interface EventRepository : PagingAndSortingRepository<EventEntity, String>, EventRepositoryCustom
