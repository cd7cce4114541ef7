/*
 * Contract parameter queries implemented by ContractParamRepositoryCustomImpl: paging over an
 * arbitrary Mongo query and bulk lookup by a list of contract hashes.
 */
package com.daldenix.epirus.explorer.db.repository.contractParam

import com.daldenix.epirus.explorer.db.entity.ContractParamEntity
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query

interface ContractParamRepositoryCustom {
    fun findAllBy(query: Query, pageable: Pageable): Page<ContractParamEntity>
    fun findParams(contractHashes: List<String>): List<ContractParamEntity>
}
