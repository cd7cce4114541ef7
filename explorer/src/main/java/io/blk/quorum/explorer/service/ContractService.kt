/*
 * Serves contract listings and single-contract details by reading contract entities and adding the
 * names of their metadata files. Both list queries fetch one page of entities and look up names
 * for that page's distinct swarm hashes in a single call. They then pass the entities and names to
 * mapContracts, which builds rows with checksummed addresses and links. The single lookup instead
 * queries metadata once for its one contract.
 */
package io.blk.quorum.explorer.service

import com.daldenix.epirus.explorer.db.entity.ContractEntity
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.metadata.files.MetadataFilesRepository

import io.blk.quorum.explorer.api.Link
import io.blk.quorum.explorer.api.queries.FindContractsQuery
import io.blk.quorum.explorer.model.ContractModel
import io.blk.quorum.explorer.model.LatestContractModel
import io.blk.quorum.explorer.util.toChecksumAddress
import io.blk.quorum.explorer.util.toISO8601String
import io.blk.quorum.explorer.util.toPageModel

import java.math.BigDecimal
import java.util.Optional

import org.springframework.data.domain.Page
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.stereotype.Service

@Service
class ContractService(private var contractRepository: ContractRepository,
                      private var metadataRepository: MetadataFilesRepository) {
    /**
     * Counts all contracts from the total element count that the paged result reports for a
     * default query, not from the number of rows on that page.
     */
    fun getContractsCount() =
            contractRepository.findAll(FindContractsQuery().asPageable()).totalElements

    fun findContracts(query: FindContractsQuery): LatestContractModel {
        val contracts = contractRepository.findAllBy(Query(query.asCriteria()), query.asPageable())
        // Duplicates are removed, so a page of ten contracts sharing one swarm hash asks for one
        // name, not ten.
        val names = metadataRepository.findAllMetadataNamesFor(contracts.map { it.swarmHash }.distinct())
        val data = mapContracts(contracts, names)
        return LatestContractModel(contracts.toPageModel(query), data)
    }

    /**
     * Joins the swarm hash match and the query's own filters with an AND, so a contract must
     * satisfy both; paging comes from the query as in findContracts.
     */
    fun findContractsBySwarmHash(swarmHash: String, query: FindContractsQuery):
            LatestContractModel {
        // lower-case the swarm hash so the search is case insensitive
        val combinedFilter = Query(Criteria().andOperator(Criteria.where("swarmHash").`is`(swarmHash.toLowerCase()),
                query.asCriteria()))
        val contracts = contractRepository.findAllBy(combinedFilter, query.asPageable())
        val names = metadataRepository.findAllMetadataNamesFor(contracts.map { it.swarmHash }.distinct())
        val data = mapContracts(contracts, names)
        return LatestContractModel(contracts.toPageModel(query), data)
    }

    private fun mapContracts(contracts: Page<ContractEntity>, names: Map<String, String?>) = contracts.map {
        // A missing key and a key mapped to null both give null here, which leaves the row without
        // a name and without a metadata link.
        val name = names[it.swarmHash]
        val links = mutableListOf(Link("/contracts/${it.contractAddress.toChecksumAddress()}", "contract"))
        if (name != null) links.add(Link("/metadata/${it.swarmHash}", "metadata"))
        LatestContractModel.ContractRowModel(it.contractAddress.toChecksumAddress(),
                it.created.timestamp.toISO8601String(), it.created.hash,
                it.lastExecuted.timestamp.toISO8601String(), it.lastExecuted.hash,
                it.transactionCount, it.contractType.toString(), name, links)
    }.toList()

    fun get(hash: String): Optional<ContractModel> {
        // Lowercases the id before the lookup; when no contract matches, the Optional stays empty
        // and no metadata query is made.
        return contractRepository.findById(hash.toLowerCase()).map {
            val links = mutableListOf(Link("/contracts/${it.contractAddress.toChecksumAddress()}", "self"))
            val metadata = metadataRepository.findById(it.swarmHash)
            if (metadata.isPresent) links.add(Link("/metadata/${it.swarmHash}", "metadata"))
            // The metadata name falls back to null when no metadata file exists for the swarm
            // hash, matching the absent metadata link.
            ContractModel(it.contractAddress.toChecksumAddress(), it.contractCreator.toChecksumAddress(),
                    it.swarmHash, it.created.isPrivate, it.created.timestamp.toISO8601String(),
                    it.created.hash, it.created.blockHash, it.created.blockNumber, it.balance.raw,
                    BigDecimal(it.balance.ether.toString()), it.transactionCount, it.contractType.toString(),
                    metadata.map { file -> file.name }.orElse(null), links)
        }
    }
}
