/*
 * Custom contract operations on MongoTemplate, joined into ContractRepository: a projected type
 * lookup, paged ad-hoc queries and a partial in-place update of execution stats.
 */
package com.daldenix.epirus.explorer.db.repository.contract

import com.daldenix.epirus.explorer.db.entity.ContractEntity
import com.daldenix.epirus.explorer.db.entity.ContractTransactionMeta
import com.daldenix.epirus.explorer.db.entity.ContractTypes
import com.daldenix.epirus.explorer.db.entity.EthereumValue
import mu.KLogging
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.mongodb.core.query.Update
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository
import java.math.BigInteger

@Repository
class ContractRepositoryCustomImpl(private val mongoTemplate: MongoTemplate) : ContractRepositoryCustom {

    companion object : KLogging()

    /**
     * Reads the contracts collection with only contractType (plus _id) fetched for each address
     * found; addresses with no document are simply absent from the result.
     */
    override fun findContractTypes(addresses: List<String>): MutableList<ContractTypes> {
        val query = Query().addCriteria(Criteria.where("_id").`in`(addresses))
        query.fields().include("contractType")
        return mongoTemplate.find(query, ContractTypes::class.java, "contracts")
    }

    /**
     * with() applies the page to the query; getPage counts only when the total can't be inferred
     * from this page.
     */
    override fun findAllBy(query: Query, pageable: Pageable): Page<ContractEntity> {
        val filteredQuery = query.with(pageable)
        val list = mongoTemplate.find(filteredQuery, ContractEntity::class.java)
        return PageableExecutionUtils.getPage(
                list,
                pageable
        ) { mongoTemplate.count(query, ContractEntity::class.java) }
    }

    /**
     * Sets lastExecuted, balance (wrapped in EthereumValue) and transactionCount on the first
     * contract whose id matches, leaving other fields intact; with no match nothing is written,
     * since updateFirst does not upsert.
     */
    override fun update(contractId: String, contractTransactionMeta: ContractTransactionMeta, balance: BigInteger, transactionCount: Long) {
        val contract = Query(Criteria.where("_id").`is`(contractId))
        val update = Update()
        update.set("lastExecuted", contractTransactionMeta)
        update.set("balance", EthereumValue(balance))
        update.set("transactionCount", transactionCount)
        mongoTemplate.updateFirst(contract, update, ContractEntity::class.java)
    }

}
