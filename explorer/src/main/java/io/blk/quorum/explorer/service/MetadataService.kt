/*
 * Stores Solidity compiler metadata JSON keyed by its swarm hash, splits each file's ABI into
 * per-entry records, and resolves event, constructor and function ABIs for deployed contract
 * bytecode. An upload saves the file record first and then one ABI record per entry, each tagged
 * with the same swarm hash. Lookups compare that hash with the one extracted from a contract
 * binary. When no stored record fits, they fall back to built-in ERC20, ERC721 and ERC1155
 * definitions chosen by checks on the binary. Listing and single fetch add a count of the
 * contracts that share each swarm hash.
 */
package io.blk.quorum.explorer.service

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import com.daldenix.epirus.explorer.db.entity.MetadataFileEntity
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.metadata.events.MetadataAbiRepository
import com.daldenix.epirus.explorer.db.repository.metadata.files.MetadataFilesRepository

import io.blk.quorum.explorer.api.queries.FindMetadataQuery
import io.blk.quorum.explorer.model.ListMetadataModel
import io.blk.quorum.explorer.model.MetadataModel
import io.blk.quorum.explorer.swarm.Hash
import io.blk.quorum.explorer.util.ERC1155Contract
import io.blk.quorum.explorer.util.ERC20Contract
import io.blk.quorum.explorer.util.ERC721Contract
import io.blk.quorum.explorer.util.Contract
import io.blk.quorum.explorer.util.isERC1155Contract
import io.blk.quorum.explorer.util.isERC20Contract
import io.blk.quorum.explorer.util.isERC721Contract
import io.blk.quorum.explorer.util.keccakHash
import io.blk.quorum.explorer.util.toPageModel

import mu.KLogging

import org.bouncycastle.util.encoders.Hex
import org.springframework.stereotype.Service
import org.web3j.protocol.core.methods.response.AbiDefinition
import org.web3j.protocol.core.methods.response.Log

import java.util.Optional

@Service
class MetadataService(
    private val metadataFilesRepository: MetadataFilesRepository,
    private val metadataAbiRepository: MetadataAbiRepository,
    private val contractRepository: ContractRepository
) {

    /**
     * The swarm hash is computed over the exact uploaded bytes, while the stored metadata is
     * Jackson's compact re-serialization, so the stored text can differ byte-wise from what was
     * hashed. The name is the first value under settings.compilationTarget.
     */
    fun uploadMetadataFile(metadataFile: ByteArray): String {
        val mapper = ObjectMapper().registerModule(KotlinModule())
        val swarmHash = Hex.toHexString(Hash.swarmHash(metadataFile, 0, metadataFile.size))
        val jsonMeta = jacksonObjectMapper().readTree(metadataFile)

        val name: String = jsonMeta["settings"]["compilationTarget"].first().textValue()
        val metadata = jsonMeta.toString()
        val metadataEntity = MetadataFileEntity(swarmHash, name, metadata)

        metadataFilesRepository.save(metadataEntity)

        // Each raw JSON node is paired with its parsed AbiDefinition because the entry type is
        // read from the raw node.
        val abis = jsonMeta["output"]["abi"]
                .map { it to mapper.readValue<AbiDefinition>(it.toString()) }
                .map {
                    // Example: for a keccakHash of "0x" plus 64 hex characters, an event keeps the
                    // whole string, while a function keeps characters 2 to 9, which are the eight
                    // hex digits after the prefix.
                    val type = it.first.get("type").textValue()
                    // Events keep the full hash, everything else the 4-byte selector
                    val abiHash = when (type) {
                        "event" -> it.second.keccakHash
                        else -> it.second.keccakHash.substring(2, 10)
                    }
                    // Entries without a name, such as a constructor or fallback, all get the name
                    // "constructor".
                    val abiName = it.second.name ?: "constructor"
                    MetadataAbiEntity(swarmHash, abiHash, type, it.second, abiName)
                }

        // The ABI rows are saved after the file row in a separate call, and nothing shown wraps
        // the two saves together.
        metadataAbiRepository.saveAll(abis)

        return swarmHash
    }

    fun findMetadatas(query: FindMetadataQuery): ListMetadataModel {
        // Each page entry triggers its own countBySwarmHash query.
        val metadataFiles = metadataFilesRepository.findAllBy(query.asCriteria(), query.asPageable())
        return ListMetadataModel(metadataFiles.toPageModel(query),
                metadataFiles.map { MetadataModel(it.swarmHash, it.name, contractRepository.countBySwarmHash(it.swarmHash)) }.toList()
        )
    }

    fun get(swarmHash: String): Optional<MetadataModel> {
        return metadataFilesRepository.findById(swarmHash)
                .map { MetadataModel(it.swarmHash, it.name, contractRepository.countBySwarmHash(it.swarmHash)) }
    }

    fun getEventAbi(contractBinary: String, log: Log): Optional<MetadataAbiEntity> {

        // Topic zero carries the event signature hash, so a log with no topics resolves to empty.
        val eventHash = log.topics.firstOrNull() ?: return Optional.empty()

        val swarmHash = Contract.extractSwarmHash(contractBinary)

        val eventDefinitions = metadataAbiRepository.findEvents(eventHash)

        return when {
            // Stored definitions win over the token fallbacks even when they come from another
            // contract: a matching swarm hash is preferred, otherwise the first stored definition
            // is used.
            eventDefinitions.any() -> {
                val relevantEvent = eventDefinitions.firstOrNull { it.swarmHash == swarmHash }
                Optional.of(relevantEvent ?: eventDefinitions.first())
            }
            isERC20Contract(contractBinary) -> ERC20Contract.getEventDefinition(eventHash)
            isERC721Contract(contractBinary) -> ERC721Contract.getEventDefinition(eventHash)
            isERC1155Contract(contractBinary) -> ERC1155Contract.getEventDefinition(eventHash)
            else -> Optional.empty<MetadataAbiEntity>()
        }
    }

    fun getEventName(contractBinary: String, log: Log): String? {
        return getEventAbi(contractBinary, log)
            .map { it.abi.name }
            .orElse(null)
    }

    fun findConstructorAbi(contractBinary: String): Optional<MetadataAbiEntity> {
        // The token constructor placeholder has empty inputs and a blank swarm hash. It is
        // returned before stored metadata is consulted.
        val tokenConstructorAbi = Optional.of(
                MetadataAbiEntity("", "", "constructor", AbiDefinition(
                true, emptyList(), "constructor", emptyList(), "constructor", false, "nonpayable"),
                "constructor"))

        val swarmHash = Contract.extractSwarmHash(contractBinary)

        return when {
            isERC20Contract(contractBinary) -> tokenConstructorAbi
            isERC721Contract(contractBinary) -> tokenConstructorAbi
            isERC1155Contract(contractBinary) -> tokenConstructorAbi
            else -> metadataAbiRepository.findConstructor(swarmHash)
        }
    }

    fun findFunctionAbi(functionHash: String, contractBinary: String): Optional<MetadataAbiEntity> {
        val functionDefinitions = metadataAbiRepository.findFunctions(functionHash)
        val swarmHash = Contract.extractSwarmHash(contractBinary)
        return when {
            // The order matters. A single stored match is returned whatever its swarm hash. With
            // several matches, the one for this contract's hash is used, then the token
            // definitions. For a non-token binary with no hash match, the fallback from this
            // contract's own metadata is returned.
            functionDefinitions.size == 1 -> Optional.of(functionDefinitions.first())
            functionDefinitions.any { it.swarmHash == swarmHash } ->
                Optional.ofNullable(functionDefinitions.firstOrNull { it.swarmHash == swarmHash })
            isERC20Contract(contractBinary) -> ERC20Contract.getFunctionDefinition(functionHash)
            isERC721Contract(contractBinary) -> ERC721Contract.getFunctionDefinition(functionHash)
            isERC1155Contract(contractBinary) -> ERC1155Contract.getFunctionDefinition(functionHash)
            else -> metadataAbiRepository.findFallback(swarmHash)
        }
    }

    fun delete(swarmHash: String) {
        // Only the file record is removed here. The ABI rows with the same swarm hash are not
        // touched by this call.
        metadataFilesRepository.deleteById(swarmHash)
    }

    companion object: KLogging()
}
