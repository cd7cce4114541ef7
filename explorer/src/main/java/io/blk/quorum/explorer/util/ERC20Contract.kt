/*
 * Supplies the fixed ABI table used to recognise and decode ERC-20 tokens, with each entry pairing
 * a lookup key with a web3j AbiDefinition and a display name. Function keys come from the
 * inherited calculateHash, and event keys come from each definition's keccakHash.
 * ERCContract.isCompliant checks the code string only for the functions() keys. The optionals()
 * entries therefore never decide detection, but getFunctionDefinition still finds them.
 */
package io.blk.quorum.explorer.util

import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import org.web3j.protocol.core.methods.response.AbiDefinition

object ERC20Contract : ERCContract() {
    private const val erc20SwarmHash = ""
    /**
     * A binary must contain all six selectors below for isCompliant to pass, so adding an entry
     * narrows detection and removing one widens it.
     */
    override fun functions(): List<MetadataAbiEntity> {
        // Shared by totalSupply and allowance, whose single output is unnamed; balanceOf builds
        // its own named output.
        val uintReturnType = AbiDefinition.NamedType("", "uint256")
        // Signature strings must be canonical, with no spaces or parameter names and uint256
        // rather than uint, because the selector is hashed from the exact text;
        // "transfer(address,uint256)" gives the well-known a9059cbb.
        return listOf(
                // totalSupply
                MetadataAbiEntity(erc20SwarmHash, calculateHash("totalSupply()"), "function", AbiDefinition(
                        true, listOf(), "totalSupply", listOf(uintReturnType), "function", false, "view"
                ), "totalSupply"),
                // balanceOf
                MetadataAbiEntity(erc20SwarmHash, calculateHash("balanceOf(address)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_owner", "address")), "balanceOf",
                        listOf(AbiDefinition.NamedType("balance", "uint256")), "function", false, "view"
                ), "balanceOf"),
                // allowance
                MetadataAbiEntity(erc20SwarmHash, calculateHash("allowance(address,address)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_owner", "address"), AbiDefinition.NamedType("_spender", "address")), "allowance", listOf(uintReturnType), "function", false, "view"
                ), "allowance"),
                // transfer
                MetadataAbiEntity(erc20SwarmHash, calculateHash("transfer(address,uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_value", "uint256")), "transfer", listOf(AbiDefinition.NamedType("", "bool")), "function", false, "nonpayable"
                ), "transfer"),
                // approve
                MetadataAbiEntity(erc20SwarmHash, calculateHash("approve(address,uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_spender", "address"), AbiDefinition.NamedType("_value", "uint256")), "approve", listOf(AbiDefinition.NamedType("", "bool")), "function", false, "nonpayable"
                ), "approve"),
                // transferFrom
                MetadataAbiEntity(erc20SwarmHash, calculateHash("transferFrom(address,address,uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_from", "address"), AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_value", "uint256")), "transferFrom", listOf(AbiDefinition.NamedType("", "bool")), "function", false, "nonpayable"
                ), "transferFrom")
        )
    }

    /**
     * These are looked up when decoding calls but are not required for detection; allFunctions
     * searches them before functions().
     */
    override fun optionals(): List<MetadataAbiEntity> {
        val stringReturnType = AbiDefinition.NamedType("", "string")
        val uint8ReturnType = AbiDefinition.NamedType("", "uint8")
        return listOf(MetadataAbiEntity(erc20SwarmHash, calculateHash("name()"), "function", AbiDefinition(
                true, listOf(), "name", listOf(stringReturnType), "function", false, "view"), "name"), MetadataAbiEntity(erc20SwarmHash, calculateHash("symbol()"), "function", AbiDefinition(
                true, listOf(), "symbol", listOf(stringReturnType), "function", false, "view"), "symbol"),
                MetadataAbiEntity(erc20SwarmHash, calculateHash("decimals()"), "function", AbiDefinition(
                        true, listOf(), "decimals", listOf(uint8ReturnType), "function", false, "view"), "decimals"))
    }

    /**
     * Events are keyed by keccakHash of the full definition rather than by a four-byte
     * selector, so getEventDefinition expects an id in that form.
     */
    override fun events(): List<MetadataAbiEntity> {
        // Only the address arguments are indexed, so for Transfer and Approval they sit in the log
        // topics and value sits in the log data. ERC721Contract declares the same Transfer
        // signature with its third argument indexed.
        val fromArgType = AbiDefinition.NamedType("from", "address", true)
        val toArgType = AbiDefinition.NamedType("to", "address", true)
        val ownerArgType = AbiDefinition.NamedType("owner", "address", true)
        val spenderArgType = AbiDefinition.NamedType("spender", "address", true)
        val valueArgType = AbiDefinition.NamedType("value", "uint256", false)
        val transferEvent = AbiDefinition(true, listOf(fromArgType, toArgType, valueArgType), "Transfer", listOf(), "event", false)
        val approvalEvent = AbiDefinition(true, listOf(ownerArgType, spenderArgType, AbiDefinition.NamedType("value", "uint256", false)), "Approval", listOf(), "event", false)
        // getEventDefinition returns the first entry whose key matches, so this order only matters
        // if two keys were equal.
        return listOf(
                MetadataAbiEntity("", approvalEvent.keccakHash, "event", approvalEvent, "Approval"),
                MetadataAbiEntity("", transferEvent.keccakHash, "event", transferEvent, "Transfer")
        )
    }
}
