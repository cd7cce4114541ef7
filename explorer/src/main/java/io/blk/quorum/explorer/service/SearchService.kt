/*
 * Resolves a free-form search string to a block, transaction, contract or account model, or null
 * when nothing matches. `search` tests the query's shape in a fixed order and sends it to the
 * matching repository lookup. Address-shaped queries, and labels resolved through the account
 * mapping, both go through `findAccountByAddress`. That method prefers contracts over plain
 * accounts.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.repository.account.AccountRepository
import com.daldenix.epirus.explorer.db.repository.accountmapping.AccountMappingRepository
import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.metadata.files.MetadataFilesRepository
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository

import io.blk.quorum.explorer.model.AccountModel
import io.blk.quorum.explorer.model.BlockModel
import io.blk.quorum.explorer.model.ContractModel
import io.blk.quorum.explorer.model.TransactionMetaModel
import io.blk.quorum.explorer.model.TransactionModel
import io.blk.quorum.explorer.util.HashType

import java.time.Instant

import org.springframework.stereotype.Service

@Service
class SearchService(
    private val accountRepository: AccountRepository,
    private val blockRepository: BlockRepository,
    private val contractRepository: ContractRepository,
    private val accountMappingRepository: AccountMappingRepository,
    private val transactionRepository: TransactionRepository,
    private val metadataRepository: MetadataFilesRepository
) {

    /**
     * Contracts are checked first, so an address held by both repositories yields a ContractModel.
     * The account repository is queried only when no contract exists, and the result is null when
     * neither has the address.
     */
    fun findAccountByAddress(address: String) = contractRepository
        .findById(address).orElse(null)?.let {
            // Creation fields come from the nested `created` record, and its timestamp is read as
            // epoch milliseconds, so 0 becomes "1970-01-01T00:00:00Z".
            ContractModel(
                contractAddress = it.contractAddress,
                contractCreator = it.contractCreator,
                swarmHash = it.swarmHash,
                isPrivate = it.created.isPrivate,
                createdTimestampISO = Instant.ofEpochMilli(it.created.timestamp).toString(),
                createdTransactionHash = it.created.hash,
                createdBlockHash = it.created.blockHash,
                createdBlockNumber = it.created.blockNumber,
                balance = it.balance.raw,
                ethBalance = it.balance.ether.toBigDecimal(),
                transactionCount = it.transactionCount,
                contractType = it.contractType.toString(),
                metadataName = null,
                links = listOf(),
            )
        }
        ?: accountRepository
            .findById(address).orElse(null)?.let {
                AccountModel(
                    address = it.address,
                    balance = it.balance.raw,
                    ethBalance = it.balance.ether.toBigDecimal(),
                    transactions = it.transactionCount
                )
            }

    /**
     * Branch order matters. A query fitting the hash or address pattern is never tried as a block
     * number or a label, and only text that fits none of the three checks reaches the label
     * lookup.
     */
    fun search(query: String) = when {
        // Block and transaction hashes share a format, so a miss on blocks falls back to transactions
        HashType.BLOCK.matches(query) -> blockRepository
            .findById(query).orElse(null)
            ?.let { BlockModel.buildFromEntity(it) }
            ?: transactionRepository
                .findById(query)
                .map {
                    // The transaction is built from its entity alone: an empty list is passed, and
                    // both the sender and the recipient are wrapped with the flag false.
                    TransactionModel.buildFromEntity(
                        it,
                        emptyList(),
                        TransactionMetaModel(it.from, false),
                        TransactionMetaModel(it.to, false)
                    )
                }
                .orElse(null)
        // Returns null if the address is in neither the contract nor the account repository.
        HashType.ADDRESS.matches(query) -> findAccountByAddress(query)
        // `toLong` cannot fail here because `isBlockNumber` has already parsed the same string.
        query.isBlockNumber() -> blockRepository
            .findByNumber(query.toLong()).orElse(null)?.let { BlockModel.buildFromEntity(it) }
        else -> accountMappingRepository
            .findByLabel(query).map {
                // If the label maps to an address that `findAccountByAddress` cannot resolve, this
                // lambda returns null. `Optional.map` then gives an empty Optional, so the search
                // result is null.
                findAccountByAddress(it.address)
            }.orElse(null)
    }

    /**
     * Any string Kotlin parses as a Long counts, including signed forms such as "-5" or "+7".
     */
    private fun String.isBlockNumber() = this.toLongOrNull() != null

}
