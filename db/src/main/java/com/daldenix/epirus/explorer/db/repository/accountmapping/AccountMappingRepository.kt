/*
 * Joins Spring Data's name-derived account mapping queries with the hand-written findByAddresses
 * lookup.
 */
package com.daldenix.epirus.explorer.db.repository.accountmapping

import com.daldenix.epirus.explorer.db.entity.AccountMappingEntity
import java.util.Optional
import org.springframework.data.repository.PagingAndSortingRepository

interface AccountMappingRepository : PagingAndSortingRepository<AccountMappingEntity, String>, AccountMappingRepositoryCustom {
    /**
     * The query is built from the method name and returns an empty Optional when nothing matches.
     */
    fun findByLabel(label: String): Optional<AccountMappingEntity>
    fun findByAddress(address: String): Optional<AccountMappingEntity>
}
