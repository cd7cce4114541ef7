/*
 * Supplies the ABI table for ERC-721 tokens in the same shape as ERC20Contract, for use through
 * the shared lookups in ERCContract. Function keys are four-byte selectors from calculateHash, and
 * event keys are each definition's keccakHash. Only the functions() list decides detection, while
 * optionals() and functions() together answer call decoding. Because forCode tests ERC-20 and
 * ERC-1155 first, this object is returned only for code strings that fail both of those checks.
 */
package io.blk.quorum.explorer.util

import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import org.web3j.protocol.core.methods.response.AbiDefinition

object ERC721Contract : ERCContract() {
    val erc721SwarmHash = ""

    /**
     * totalSupply is optional here although ERC20Contract requires it, so an ERC-721 binary
     * without it is still detected; all three entries take no arguments and are view functions.
     */
    override fun optionals(): List<MetadataAbiEntity> {
        return listOf(
                MetadataAbiEntity(erc721SwarmHash, calculateHash("name()"), "function", AbiDefinition(
                        true, listOf(), "name", listOf(AbiDefinition.NamedType("", "string")), "function", false, "view"
                ), "name"),
                MetadataAbiEntity(erc721SwarmHash, calculateHash("symbol()"), "function", AbiDefinition(
                        true, listOf(), "symbol", listOf(AbiDefinition.NamedType("", "string")), "function", false, "view"
                ), "symbol"),
                MetadataAbiEntity(erc721SwarmHash, calculateHash("totalSupply()"), "function", AbiDefinition(
                        true, listOf(), "totalSupply", listOf(AbiDefinition.NamedType("", "uint256")), "function", false, "view"
                ), "totalSupply")
        )
    }

    /**
     * Every argument of Transfer and Approval is indexed, including tokenId, so all three are read
     * from the log topics and the log data stays empty; ApprovalForAll keeps its bool in the data.
     * The Transfer signature text matches the ERC-20 one, and only the indexed flags tell the two
     * apart. The contract kind chosen by forCode therefore decides which layout is applied.
     */
    override fun events(): List<MetadataAbiEntity> {
        val transferEvent = AbiDefinition(true, listOf(AbiDefinition.NamedType("from", "address", true), AbiDefinition.NamedType("to", "address", true), AbiDefinition.NamedType("tokenId", "uint256", true)), "Transfer", listOf(), "event", false)
        val approvalEvent = AbiDefinition(true, listOf(AbiDefinition.NamedType("owner", "address", true), AbiDefinition.NamedType("approved", "address", true), AbiDefinition.NamedType("tokenId", "uint256", true)), "Approval", listOf(), "event", false)
        val approvalForAllEvent = AbiDefinition(true, listOf(AbiDefinition.NamedType("owner", "address", true), AbiDefinition.NamedType("operator", "address", true), AbiDefinition.NamedType("approved", "bool", false)), "ApprovalForAll", listOf(), "event", false)
        return listOf(
                MetadataAbiEntity(erc721SwarmHash, transferEvent.keccakHash, "event", transferEvent, "Transfer"),
                MetadataAbiEntity(erc721SwarmHash, approvalEvent.keccakHash, "event", approvalEvent, "Approval"),
                MetadataAbiEntity(erc721SwarmHash, approvalForAllEvent.keccakHash, "event", approvalForAllEvent, "ApprovalForAll")
        )
    }

    /**
     * isCompliant needs all nine selectors below in the binary, including both safeTransferFrom
     * overloads, so a contract implementing only one of them is not recognised as ERC-721.
     */
    override fun functions(): List<MetadataAbiEntity> {
        // Two entries share the display name safeTransferFrom, but their signature strings differ
        // by the trailing bytes argument. They hash to different selectors, so
        // getFunctionDefinition returns the matching overload even though the name alone cannot
        // distinguish them. Unlike ERC20Contract, approve here declares a bool output while
        // transferFrom and both safeTransferFrom entries declare none. Outputs affect only how
        // return data is decoded, never the selectors, which hash the inputs alone.
        return listOf(
                // balanceOf
                MetadataAbiEntity(erc721SwarmHash, calculateHash("balanceOf(address)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_owner", "address")), "balanceOf",
                        listOf(AbiDefinition.NamedType("balance", "uint256")), "function", false, "view"
                ), "balanceOf"),
                // ownerOf
                MetadataAbiEntity(erc721SwarmHash, calculateHash("ownerOf(uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_tokenId", "uint256")), "ownerOf",
                        listOf(AbiDefinition.NamedType("_owner", "address")), "function", false, "view"
                ), "ownerOf"),
                // approve
                MetadataAbiEntity(erc721SwarmHash, calculateHash("approve(address,uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_tokenId", "uint256")), "approve", listOf(AbiDefinition.NamedType("", "bool")), "function", false, "nonpayable"
                ), "approve"),
                // getApproved
                MetadataAbiEntity(erc721SwarmHash, calculateHash("getApproved(uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_tokenId", "uint256")), "getApproved",
                        listOf(AbiDefinition.NamedType("_approved", "address")), "function", false, "view"
                ), "getApproved"),
                // setApprovalForAll
                MetadataAbiEntity(erc721SwarmHash, calculateHash("setApprovalForAll(address,bool)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_approved", "bool")), "setApprovalForAll", listOf(), "function", false, "nonpayable"
                ), "setApprovalForAll"),
                // isApprovedForAll
                MetadataAbiEntity(erc721SwarmHash, calculateHash("isApprovedForAll(address,address)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_owner", "address"), AbiDefinition.NamedType("_operator", "address")), "isApprovedForAll", listOf(AbiDefinition.NamedType("", "bool")), "function", false, "view"
                ), "isApprovedForAll"),
                // transferFrom
                MetadataAbiEntity(erc721SwarmHash, calculateHash("transferFrom(address,address,uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_from", "address"), AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_tokenId", "uint256")), "transferFrom", listOf(), "function", false, "nonpayable"
                ), "transferFrom"),
                // safeTransferFrom
                MetadataAbiEntity(erc721SwarmHash, calculateHash("safeTransferFrom(address,address,uint256)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_from", "address"), AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_tokenId", "uint256")), "safeTransferFrom", listOf(), "function", false, "nonpayable"
                ), "safeTransferFrom"),
                // safeTransferFrom
                MetadataAbiEntity(erc721SwarmHash, calculateHash("safeTransferFrom(address,address,uint256,bytes)"), "function", AbiDefinition(
                        true, listOf(AbiDefinition.NamedType("_from", "address"), AbiDefinition.NamedType("_to", "address"), AbiDefinition.NamedType("_tokenId", "uint256"), AbiDefinition.NamedType("_data", "bytes")), "safeTransferFrom", listOf(), "function", false, "nonpayable"
                ), "safeTransferFrom")
        )
    }
}
