/*
 * Implements the batch hash lookup directly on MongoTemplate as a single query over the given
 * hashes.
 */
package com.daldenix.epirus.explorer.db.repository.transactionParams

import com.daldenix.epirus.explorer.db.entity.TransactionParamEntity
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Repository

@Repository
class TransactionParamRepositoryImpl(private val mongoTemplate: MongoTemplate) :
        TransactionParamRepositoryCustom {

    override fun findParams(transactionHashes: List<String>): List<TransactionParamEntity> {
        // One $in criterion on transactionHash fetches every hash in one round trip; an empty list
        // matches nothing, and with no sort the order need not follow the input.
        val query =
                Query().addCriteria(Criteria.where("transactionHash").`in`(transactionHashes))

        return mongoTemplate.find(query, TransactionParamEntity::class.java)
    }
}
