/*
 * Base for the per-standard ABI tables: subclasses supply function, optional and event lists, and
 * the shared methods use them to classify bytecode and look up a definition by key, returning an
 * empty Optional when none matches.
 */
package io.blk.quorum.explorer.util

import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import java.util.Optional
import org.web3j.crypto.Hash
import org.web3j.utils.Numeric

sealed class ERCContract {

    // First four bytes of the Keccak hash of the signature, as hex
    fun calculateHash(methodSignature: String): String {
        val input = methodSignature.toByteArray()
        val hash = Hash.sha3(input)
        // Hash.sha3 yields 32 bytes, or 64 hex digits; keeping the first 8 digits leaves four
        // bytes.
        return Numeric.toHexStringNoPrefix(hash).substring(0, 8)
    }

    abstract fun functions(): List<MetadataAbiEntity>

    abstract fun optionals(): List<MetadataAbiEntity>

    abstract fun events(): List<MetadataAbiEntity>

    fun allFunctions() = optionals().plus(functions())

    fun isCompliant(contractBinary: String?): Boolean {
        // A null binary gives false; each required selector may appear anywhere in the text.
        return contractBinary != null && functions().all { contractBinary.contains(it.abiHash) }
    }

    fun getFunctionDefinition(methodId: String): Optional<MetadataAbiEntity> {
        return Optional.ofNullable(allFunctions().firstOrNull { it.abiHash == methodId })
    }

    fun getEventDefinition(methodId: String): Optional<MetadataAbiEntity> {
        return Optional.ofNullable(events().firstOrNull { it.abiHash == methodId })
    }

    companion object {
        fun forCode(code: String): ERCContract? {
            return when {
                // The first compliant match wins, so ERC-20 takes precedence over the later
                // checks.
                ERC20Contract.isCompliant(code) -> ERC20Contract
                ERC1155Contract.isCompliant(code) -> ERC1155Contract
                ERC721Contract.isCompliant(code) -> ERC721Contract
                else -> null
            }
        }
    }
}
