/*
 * Runs the contract parameter queries on MongoTemplate; results are mapped to ContractParamEntity,
 * and nothing here writes.
 */
package com.daldenix.epirus.explorer.db.repository.contractParam

import com.daldenix.epirus.explorer.db.entity.ContractParamEntity
import mu.KLogging
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository

@Repository
class ContractParamRepositoryCustomImpl(private val mongoTemplate: MongoTemplate) : ContractParamRepositoryCustom {

    companion object : KLogging()

    /**
     * with() applies skip, limit and sort to the query; getPage adds the total, issuing the count
     * only when this page can't determine it.
     */
    override fun findAllBy(query: Query, pageable: Pageable): Page<ContractParamEntity> {
        val filteredQuery = query.with(pageable)
        val list = mongoTemplate.find(filteredQuery, ContractParamEntity::class.java)
        return PageableExecutionUtils.getPage(
                list,
                pageable
        ) { mongoTemplate.count(query, ContractParamEntity::class.java) }
    }

    /**
     * Matches on the address field, not the id; an empty list matches nothing and yields an empty
     * list.
     */
    override fun findParams(contractHashes: List<String>): List<ContractParamEntity> {
        val queryHash = Query().addCriteria(Criteria.where("address").`in`(contractHashes))
        return mongoTemplate.find(queryHash, ContractParamEntity::class.java)

    }
}
