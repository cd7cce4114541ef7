package com.daldenix.epirus.explorer.db.repository.transaction

import com.daldenix.epirus.explorer.db.entity.LogEventEntity
import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import org.bson.Document
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.aggregation.Aggregation
import org.springframework.data.mongodb.core.aggregation.AggregationResults
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository

@Repository
class TransactionRepositoryImpl(private val mongoTemplate: MongoTemplate) : TransactionRepositoryCustom {

    override fun findAllBlockNumbersFor(address: List<String>): List<Long> {
        // Only the to field is matched, not from.
        val toInQuery = Query(Criteria.where("to").`in`(address))
        toInQuery.fields().include("blockNumber")
        return mongoTemplate.find(toInQuery, Document::class.java, "transactions")
                .map { it.getLong("blockNumber") }
    }

    override fun findAllBy(query: Query, pageable: Pageable): Page<TransactionEntity> {
        val transactions = mongoTemplate.find<TransactionEntity>(query.with(pageable), TransactionEntity::class.java)
        return PageableExecutionUtils.getPage(transactions, pageable) {
            mongoTemplate.count(query, TransactionEntity::class.java)
        }
    }

    override fun findEvents(fromAddress: String?, toAddress: String?, pageable: Pageable): List<LogEventEntity> {
        // With both filters blank the criteria stays empty and matches every transaction.
        var criteria = Criteria()
        if(!fromAddress.isNullOrBlank()){
            criteria = criteria.and("from").`is`(fromAddress)
        }
        if(!toAddress.isNullOrBlank()){
            // A transaction matches if any one of its logs has this address; after the unwind the
            // same criteria keep only the logs of that address.
            criteria = criteria.and("logs.address").`is`(toAddress)
        }

        // Unwinds each transaction's logs into one event per log entry
        val aggregation = Aggregation.newAggregation(
                Aggregation.match(criteria),
                Aggregation.sort(Sort.Direction.DESC, "blockNumber"),
                Aggregation.project("_id", "from", "logs"),
                Aggregation.unwind("logs"),
                Aggregation.match(criteria),
                Aggregation.skip((pageable.pageNumber * pageable.pageSize).toLong()),
                Aggregation.limit((pageable.pageSize).toLong()),
                Aggregation.project("_id", "from").and("_id").`as`("hash")
                        .and("logs.address").`as`("to")
                        .and("logs.data").`as`("data")
                        .and("logs.logIndex").`as`("logIndex")
                        .and("logs.blockHash").`as`("blockHash")
                        .and("logs.blockNumber").`as`("blockNumber")
                        .and("logs.transactionIndex").`as`("transactionIndex")
                        .and("logs.topics").`as`("topics"),
                Aggregation.project().andExclude("logs")
        )

        // Skip and limit count unwound log entries, not transactions: page 2 of size 20 skips 40
        // events. Transactions are sorted newest first by their numeric blockNumber before the
        // unwind, so each page is the next slice of that order.
        val results: AggregationResults<LogEventEntity> = mongoTemplate.aggregate(aggregation, "transactions", LogEventEntity::class.java)

        return results.mappedResults
    }
}
