/*
 * Spring Data repository for event-parameter documents, merging paged CRUD with the custom Mongo
 * queries.
 */
package com.daldenix.epirus.explorer.db.repository.eventParam

import com.daldenix.epirus.explorer.db.entity.EventParamEntity
import org.springframework.data.repository.PagingAndSortingRepository

interface EventParamRepository : PagingAndSortingRepository<EventParamEntity, String>, EventParamCustom
