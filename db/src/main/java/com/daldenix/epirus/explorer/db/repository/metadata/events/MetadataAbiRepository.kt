/*
 * Spring Data repository for stored ABI metadata entries, using JSON queries that filter by hash
 * and entry type. ?0 binds the method's first argument.
 */
package com.daldenix.epirus.explorer.db.repository.metadata.events

import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import org.springframework.data.mongodb.repository.Query
import org.springframework.data.repository.PagingAndSortingRepository
import java.util.Optional

interface MetadataAbiRepository : PagingAndSortingRepository<MetadataAbiEntity, String>, MetadataAbiRepositoryCustom {

    /**
     * Event and function entries are looked up by abiHash and may match several documents.
     */
    @Query("{'abiHash': ?0, 'type': 'event'}")
    fun findEvents(abiHash: String): List<MetadataAbiEntity>

    @Query("{'abiHash': ?0, 'type': 'function'}")
    fun findFunctions(abiHash: String): List<MetadataAbiEntity>

    /**
     * Fallback and constructor entries are looked up by swarmHash instead and return Optional,
     * empty when nothing matches.
     */
    @Query("{'swarmHash': ?0, 'type': 'fallback'}")
    fun findFallback(swarmHash: String): Optional<MetadataAbiEntity>

    @Query("{'swarmHash': ?0, 'type': 'constructor'}")
    fun findConstructor(swarmHash: String): Optional<MetadataAbiEntity>
}
