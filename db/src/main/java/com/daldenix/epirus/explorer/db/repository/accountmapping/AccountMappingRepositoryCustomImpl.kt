/*
 * Implements the batch address lookup with MongoTemplate. Spring Data finds this class by its Impl
 * suffix and adds the method to AccountMappingRepository.
 */
package com.daldenix.epirus.explorer.db.repository.accountmapping

import com.daldenix.epirus.explorer.db.entity.AccountMappingEntity
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Repository

@Repository
class AccountMappingRepositoryCustomImpl(
    private val mongoTemplate: MongoTemplate
) :
    AccountMappingRepositoryCustom {
    override fun findByAddresses(addresses: List<String>): List<AccountMappingEntity> {
        // The given values are matched against the document _id, so an empty list matches nothing.
        val query = Query()
            .addCriteria(
                Criteria.where("_id")
                    .`in`(addresses)
            )
        // Results come back in store order, not in the order of addresses. Addresses that have no
        // mapping are simply absent.
        return mongoTemplate.find(query, AccountMappingEntity::class.java)
    }
}
