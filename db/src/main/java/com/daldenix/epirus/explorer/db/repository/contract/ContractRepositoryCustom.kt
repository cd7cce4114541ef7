/*
 * Declares custom contract queries that the MongoTemplate-backed implementation runs: one field
 * update, one paged search and one type lookup by address.
 */
package com.daldenix.epirus.explorer.db.repository.contract

import com.daldenix.epirus.explorer.db.entity.ContractEntity
import com.daldenix.epirus.explorer.db.entity.ContractTransactionMeta
import com.daldenix.epirus.explorer.db.entity.ContractTypes
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query
import java.math.BigInteger

interface ContractRepositoryCustom {
    /**
     * Overwrites lastExecuted, balance and transactionCount on one contract; an absent id creates
     * nothing.
     */
    fun update(contractId: String, contractTransactionMeta: ContractTransactionMeta, balance: BigInteger, transactionCount: Long)
    /**
     * Applies the pageable's skip, limit and sort to the caller's query, and returns that page
     * with the total number of matching contracts.
     */
    fun findAllBy(query: Query, pageable: Pageable): Page<ContractEntity>
    /**
     * Matches the given addresses against contract ids in the "contracts" collection.
     */
    fun findContractTypes(addresses: List<String>): MutableList<ContractTypes>
}
