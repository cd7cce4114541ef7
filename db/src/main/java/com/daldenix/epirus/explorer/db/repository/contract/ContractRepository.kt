/*
 * Contract repository keyed by string id, adding swarm-hash lookups.
 */
package com.daldenix.epirus.explorer.db.repository.contract

import com.daldenix.epirus.explorer.db.entity.ContractEntity
import org.springframework.data.mongodb.repository.Query
import org.springframework.data.repository.PagingAndSortingRepository

interface ContractRepository : PagingAndSortingRepository<ContractEntity, String>, ContractRepositoryCustom {
    /**
     * count = true returns how many contracts match the filter rather than the documents.
     */
    @Query(value = "{'swarmHash': ?0}", count = true)
    fun countBySwarmHash(swarmHash: String): Long
    fun findBySwarmHash(swarmHash: String): List<ContractEntity>
}
