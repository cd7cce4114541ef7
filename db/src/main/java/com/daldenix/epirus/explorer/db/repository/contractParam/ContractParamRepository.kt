/*
 * Contract parameter repository keyed by string id, with the paged and address-based queries of
 * ContractParamRepositoryCustom.
 */
package com.daldenix.epirus.explorer.db.repository.contractParam

import com.daldenix.epirus.explorer.db.entity.ContractParamEntity
import org.springframework.data.repository.PagingAndSortingRepository

interface ContractParamRepository : PagingAndSortingRepository<ContractParamEntity, String>, ContractParamRepositoryCustom
