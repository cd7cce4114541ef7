/*
 * Serves transaction data for the explorer by reading transaction entities through the
 * repositories and enriching them with decoded parameters, contract flags and address labels. Each
 * list query builds a MongoDB Criteria, fetches one page, then hands it to mapTransactionToModel.
 * That method makes three batched lookups (parameters, contract types, account mappings) for every
 * hash and address on the page before building rows. getTransactionMetaModel then resolves each
 * address against those prefetched lists, so building a row makes no repository call of its own.
 * Token queries also rescale uint parameters by a stored decimals value.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.entity.AccountMappingEntity
import com.daldenix.epirus.explorer.db.entity.ContractTypes
import com.daldenix.epirus.explorer.db.entity.TransactionEntity
import com.daldenix.epirus.explorer.db.repository.accountmapping.AccountMappingRepository
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.contractParam.ContractParamRepository
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository
import com.daldenix.epirus.explorer.db.repository.transactionParams.TransactionParamRepository

import io.blk.quorum.explorer.api.queries.FindAddressTransactionsQuery
import io.blk.quorum.explorer.api.queries.FindTransactionsQuery
import io.blk.quorum.explorer.api.queries.SortableQuery
import io.blk.quorum.explorer.model.EventModel
import io.blk.quorum.explorer.model.LatestTransactionModel
import io.blk.quorum.explorer.model.TransactionMetaModel
import io.blk.quorum.explorer.model.TransactionModel
import io.blk.quorum.explorer.util.toChecksumAddress
import io.blk.quorum.explorer.util.toISO8601String
import io.blk.quorum.explorer.util.toPageModel

import java.math.BigDecimal
import java.util.Optional

import org.springframework.data.domain.Page
import org.springframework.data.domain.PageRequest
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Service
import org.web3j.quorum.Quorum

/**
 * Holds no mutable state of its own: every method reads through the injected repositories or the
 * Quorum client, so calls need no particular order.
 */
@Service
open class TransactionService(
        private val quorum: Quorum,
        private val transactionRepository: TransactionRepository,
        private val transactionParamRepository: TransactionParamRepository,
        private val contractParamRepository: ContractParamRepository,
        private val contractRepository: ContractRepository,
        private val mappingRepository: AccountMappingRepository) {

    /**
     * Returns an empty Optional when no entity has this hash, and enrichment runs only on a hit.
     * Contract types and mappings are fetched once for the to and from addresses together, and
     * both meta models are resolved from those two lists.
     */
    open operator fun get(hash: String): Optional<TransactionModel> = transactionRepository.findById(hash)
            .map { transactionEntity ->
                val transactionParams = transactionParams(listOf(hash))
                val allContractTypes = contractRepository.findContractTypes(listOf(transactionEntity.to, transactionEntity.from))
                val allMappings = mappingRepository.findByAddresses(listOf(transactionEntity.to, transactionEntity.from))

                val toMeta = getTransactionMetaModel(transactionEntity.to, allContractTypes, allMappings)
                val fromMeta = getTransactionMetaModel(transactionEntity.from, allContractTypes, allMappings)

                TransactionModel.buildFromEntity(transactionEntity, transactionParams, fromMeta, toMeta)
            }

    /**
     * No target address is passed on, so the direction lambda compares null against to and from
     * and every row gets Unknown.
     */
    open fun findTransactions(query: FindTransactionsQuery): LatestTransactionModel {
        val transactions = transactionRepository.findAllBy(Query(query.asCriteria()), query.asPageable())
        return mapTransactionToModel(transactions, query)
    }

    open fun findTransactionsByBlockHash(blockHash: String, query: FindTransactionsQuery): LatestTransactionModel {
        // The block hash is lowercased before matching, and andOperator requires both this filter
        // and the query's own criteria to hold.
        val blockCriteria = Criteria.where("blockHash").`is`(blockHash.toLowerCase())

        val definition = Criteria().andOperator(
                blockCriteria,
                query.asCriteria()
        )

        val transactions = transactionRepository.findAllBy(Query(definition), query.asPageable())
        return mapTransactionToModel(transactions, query)
    }

    /**
     * The orOperator matches the address as either sender or recipient, and that is ANDed with the
     * query's criteria. Passing addressHash into mapTransactionToModel lets each row carry an In,
     * Out or Self direction.
     */
    open fun findTransactionsByAddress(addressHash: String, query: FindAddressTransactionsQuery): LatestTransactionModel {
        val toCriteria = Criteria.where("to").`is`(addressHash.toLowerCase())
        val fromCriteria = Criteria.where("from").`is`(addressHash.toLowerCase())
        val filterAddress = Criteria().orOperator(toCriteria, fromCriteria)

        val definition = Criteria().andOperator(
                filterAddress,
                query.asCriteria(addressHash.toLowerCase())
        )

        val transactions = transactionRepository.findAllBy(Query(definition), query.asPageable())
        return mapTransactionToModel(transactions, query, addressHash)
    }

    /**
     * Uses the same filter as findTransactionsByAddress, then rewrites parameter values in the
     * already built rows.
     */
    open fun findTokenTransactionsByAddress(addressHash: String, query: FindAddressTransactionsQuery): LatestTransactionModel {
        val toCriteria = Criteria.where("to").`is`(addressHash.toLowerCase())
        val fromCriteria = Criteria.where("from").`is`(addressHash.toLowerCase())
        val filterAddress = Criteria().orOperator(toCriteria, fromCriteria)

        val definition = Criteria().andOperator(
                filterAddress,
                query.asCriteria(addressHash.toLowerCase())
        )

        val rawTransactions = transactionRepository.findAllBy(Query(definition), query.asPageable())
        val transactions = mapTransactionToModel(rawTransactions, query, addressHash)
        // The lookup key is the lowercased address followed by "-decimals". Without that record,
        // parameter values are returned unscaled.
        val decimals = contractParamRepository.findById("${addressHash.toLowerCase()}-decimals")
        if (decimals.isPresent()) {
            // The stored value is read through toString and toInt. A value that is not an integer
            // string throws NumberFormatException out of this method, because this line sits
            // outside the try.
            val d = decimals.get().value.toString().toInt()
            // scale uint parameters by the token's decimals
            transactions.data.forEach { row ->
                row.functionMeta?.params?.filter { it.type.contains("uint") }
                        ?.forEach { p ->
                            try {
                                // For example, value 1500000 with d = 6 becomes 1.500000 and then
                                // 1.5 after stripTrailingZeros. The value is replaced in place on
                                // the returned row. A value that BigDecimal cannot parse stays as
                                // it was, because the catch is empty.
                                p.value = BigDecimal(p.value.toString()).movePointLeft(d).stripTrailingZeros()
                            } catch (e: Exception) {
                            }
                        }
            }
        }

        return transactions
    }

    private fun mapTransactionToModel(transactions: Page<TransactionEntity>, query: SortableQuery, targetAddressHash: String? = null): LatestTransactionModel {
        // Hashes are deduplicated so one query fetches the parameters for the whole page. Each row
        // later filters this list by its own hash.
        val allParams = transactionParams(transactions.map { it.hash }.distinct())
        // Both to and from addresses are merged and deduplicated, and the same set is used for the
        // contract-type and mapping lookups below.
        val allAddressTypes = contractRepository.findContractTypes((transactions.map { it.to } + transactions.map { it.from }).distinct())
        val allMappings = mappingRepository.findByAddresses((transactions.map { it.to } + transactions.map { it.from }).distinct())

        return LatestTransactionModel(
                paging = transactions.toPageModel(query),
                data = transactions.map { t: TransactionEntity ->
                    val functionMeta = t.functionMetaData?.let { meta ->
                        LatestTransactionModel.FunctionMeta(meta.functionName,
                                meta.type,
                                meta.stateMutability,
                                allParams.filter { p -> p.transactionHash == t.hash })
                    }

                    // return@map returns the row from the map lambda only, not from
                    // mapTransactionToModel.
                    return@map LatestTransactionModel.TransactionRowModel(
                            timestamp = t.timestamp,
                            hash = t.hash,
                            from = t.from.toChecksumAddress(),
                            fromMeta = getTransactionMetaModel(t.from, allAddressTypes, allMappings),
                            to = t.to.toChecksumAddress(),
                            toMeta = getTransactionMetaModel(t.to, allAddressTypes, allMappings),
                            value = t.value.raw,
                            ethValue = BigDecimal.valueOf(t.value.ether),
                            isPrivate = t.isPrivate,
                            timestampISO = t.timestamp.toISO8601String(),
                            transactionType = t.transactionType,
                            functionMeta = functionMeta,
                            direction = targetAddressHash?.toLowerCase().let { a ->
                                return@let when {
                                    // Self is tested first because a transaction from an address
                                    // to itself would otherwise match In. For example, with a =
                                    // "0xab" and to = from = "0xab", the result is Self. The
                                    // target is lowercased, but to and from are compared exactly
                                    // as stored.
                                    a == t.to && a == t.from -> LatestTransactionModel.TransactionDirection.Self
                                    a == t.to -> LatestTransactionModel.TransactionDirection.In
                                    a == t.from -> LatestTransactionModel.TransactionDirection.Out
                                    else -> LatestTransactionModel.TransactionDirection.Unknown
                                }
                            }
                    )
                }.toList())
    }

    /**
     * A mapping label takes precedence over the checksummed address for display. isContract is
     * true only if the address appears among the prefetched contract types. Both matches use exact
     * string equality.
     */
    private fun getTransactionMetaModel(address: String,
                                        allAddressTypes: List<ContractTypes>,
                                        allMappings: List<AccountMappingEntity>) : TransactionMetaModel {
        val contractEntity = allAddressTypes
                .firstOrNull { c -> c.contractAddress == address }
        val mappingEntity = allMappings.find { m -> m.address == address }
        return TransactionMetaModel(display = mappingEntity?.label ?: address.toChecksumAddress(),
                isContract = contractEntity != null)
    }

    /**
     * Keeps transactionHash on each parameter so callers can attach parameters to rows by hash.
     */
    private fun transactionParams(transactionHashes: List<String>): List<LatestTransactionModel.FunctionParameterModel> = transactionParamRepository.findParams(transactionHashes)
            .map { p -> LatestTransactionModel.FunctionParameterModel(p.transactionHash, p.value, p.name, p.direction, p.type) }

    /**
     * The count comes from the page's totalElements, taken from a default FindTransactionsQuery's
     * pageable, not from the size of the page content.
     */
    open fun getTransactionCount() = transactionRepository.findAll(FindTransactionsQuery().asPageable()).totalElements

    open fun findEvents(fromAddress: String?, toAddress: String?, pageNumber: Int, pageSize: Int): List<EventModel> {
        // Each address is lowercased only when present, and null is passed through unchanged.
        // PageRequest.of rejects a negative page number or a page size below one with
        // IllegalArgumentException.
        return transactionRepository.findEvents(fromAddress?.toLowerCase(), toAddress?.toLowerCase(), PageRequest.of(pageNumber, pageSize))
                .map { entity -> EventModel.buildFrom(entity) }
    }

    /**
     * send() blocks until the Quorum node answers. The payload is returned as the response carries
     * it and may be null.
     */
    open fun getPrivatePayload(value: String): String? = quorum.quorumGetPrivatePayload(value).send().privatePayload
}
