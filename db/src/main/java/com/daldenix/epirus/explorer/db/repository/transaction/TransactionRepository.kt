/*
 * Spring Data repository for TransactionEntity documents: paging and sorting, the custom queries,
 * counts of transactions sent to or from one address, and bulk deletion by block hash.
 */
package com.daldenix.epirus.explorer.db.repository.transaction

import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import org.springframework.data.mongodb.repository.Query
import org.springframework.data.repository.PagingAndSortingRepository

interface TransactionRepository : PagingAndSortingRepository<TransactionEntity, String>, TransactionRepositoryCustom {

    @Query(value = "{'to': ?0}}", count = true)
    fun countToByAddress(address: String): Long

    @Query(value = "{'from': ?0}}", count = true)
    fun countFromByAddress(address: String): Long

    fun deleteAllByBlockHashIn(transactionHashes: List<String>): Unit
}
