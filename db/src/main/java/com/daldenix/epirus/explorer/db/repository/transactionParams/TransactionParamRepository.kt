/*
 * Spring Data repository for TransactionParamEntity keyed by String ids, with paging, sorting and
 * the custom hash lookup.
 */
package com.daldenix.epirus.explorer.db.repository.transactionParams

import com.daldenix.epirus.explorer.db.entity.TransactionParamEntity
import org.springframework.data.repository.PagingAndSortingRepository

interface TransactionParamRepository : PagingAndSortingRepository<TransactionParamEntity, String>, TransactionParamRepositoryCustom
