/*
 * Declares a batch lookup of account mappings by many addresses, written by hand.
 */
package com.daldenix.epirus.explorer.db.repository.accountmapping

import com.daldenix.epirus.explorer.db.entity.AccountMappingEntity

interface AccountMappingRepositoryCustom {
    fun findByAddresses(addresses: List<String>): List<AccountMappingEntity>
}
