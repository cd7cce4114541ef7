/*
 * Custom transaction queries, implemented by TransactionRepositoryImpl with MongoTemplate.
 */
package com.daldenix.epirus.explorer.db.repository.transaction

import com.daldenix.epirus.explorer.db.entity.LogEventEntity
import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query

interface TransactionRepositoryCustom {

    /**
     * Gives one block number per transaction sent to any listed address, so repeats occur.
     */
    fun findAllBlockNumbersFor(address: List<String>): List<Long>

    fun findAllBy(query: Query, pageable: Pageable): Page<TransactionEntity>

    /**
     * A blank address adds no filter.
     */
    fun findEvents(fromAddress: String?, toAddress: String?, pageable: Pageable): List<LogEventEntity>
}
