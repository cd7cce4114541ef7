/*
 * Describes a fixed set of ABI entries as MetadataAbiEntity records, split by the three
 * ERCContract overrides into optional view functions, events and functions. Each record pairs the
 * shared erc1155SwarmHash value, a hash key, a kind string of "function" or "event", the
 * AbiDefinition and its name. Event keys come from keccakHash on the definition itself, so they
 * always follow its input types. Function keys come from calculateHash on a hand-written signature
 * string, which must be kept in step with the definition's inputs by hand. Every call builds its
 * lists anew.
 */
package io.blk.quorum.explorer.util

import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import org.web3j.protocol.core.methods.response.AbiDefinition

object ERC1155Contract : ERCContract() {

  /**
   * Every record built in this object carries this same value as its first field.
   */
  val erc1155SwarmHash =  ""

  /**
   * Four no-argument view functions, each with one unnamed output; their signature strings have
   * empty parentheses, such as "name()".
   */
  override fun optionals() = listOf(
    MetadataAbiEntity(erc1155SwarmHash, calculateHash("totalSupply()"), "function",
      AbiDefinition(true, emptyList(), "totalSupply", listOf(AbiDefinition.NamedType("", "uint256")), "function", false, "view"),
      "totalSupply"),
    MetadataAbiEntity(erc1155SwarmHash, calculateHash("name()"), "function",
      AbiDefinition(true, emptyList(), "name", listOf(AbiDefinition.NamedType("", "string")), "function", false, "view"),
      "name"),
    MetadataAbiEntity(erc1155SwarmHash, calculateHash("symbol()"), "function",
      AbiDefinition(true, emptyList(), "symbol", listOf(AbiDefinition.NamedType("", "string")), "function", false, "view"),
      "symbol"),
    MetadataAbiEntity(erc1155SwarmHash, calculateHash("decimals()"), "function",
      AbiDefinition(true, emptyList(), "decimals", listOf(AbiDefinition.NamedType("", "uint8")), "function", false, "view"),
      "decimals")
  )

  /**
   * The third NamedType argument marks an event input as indexed; nonIndexedParameters later keeps
   * only the inputs where it is false and the name is not blank.
   */
  override fun events(): List<MetadataAbiEntity> {
    val transferSingle = AbiDefinition(
      true,
      listOf(
        AbiDefinition.NamedType("operator", "address", true),
        AbiDefinition.NamedType("from", "address", true),
        AbiDefinition.NamedType("to", "address", true),
        AbiDefinition.NamedType("id", "uint256", false),
        AbiDefinition.NamedType("value", "uint256", false)
      ),
      "TransferSingle",
      emptyList(),
      "event",
      false
    )
    // Array types appear in the signature as written, so this key hashes
    // "TransferBatch(address,address,address,uint256[],uint256[])".
    val transferBatch = AbiDefinition(
      true,
      listOf(
        AbiDefinition.NamedType("operator", "address", true),
        AbiDefinition.NamedType("from", "address", true),
        AbiDefinition.NamedType("to", "address", true),
        AbiDefinition.NamedType("ids", "uint256[]", false),
        AbiDefinition.NamedType("values", "uint256[]", false)
      ),
      "TransferBatch",
      emptyList(),
      "event",
      false
    )
    // Underscore-prefixed names do not affect the key, because keccakHash uses only the types:
    // "ApprovalForAll(address,address,bool)".
    val approvalForAll = AbiDefinition(
      true,
      listOf(
        AbiDefinition.NamedType("_owner", "address", true),
        AbiDefinition.NamedType("_operator", "address", true),
        AbiDefinition.NamedType("_approved", "bool", false)
      ),
      "ApprovalForAll",
      emptyList(),
      "event",
      false
    )
    // Here the indexed input comes second, so nonIndexedParameters returns only value, while the
    // signature keeps declaration order as "URI(string,uint256)".
    val uri = AbiDefinition(
      true,
      listOf(
        AbiDefinition.NamedType("value", "string", false),
        AbiDefinition.NamedType("id", "uint256", true)
      ),
      "URI",
      emptyList(),
      "event",
      false
    )
    // Each key is derived from the definition beside it, so changing an input type here changes
    // the event's key as well; for example, TransferSingle hashes
    // "TransferSingle(address,address,address,uint256,uint256)".
    return listOf(
      (MetadataAbiEntity(erc1155SwarmHash, transferSingle.keccakHash, "event", transferSingle, "TransferSingle")),
      (MetadataAbiEntity(erc1155SwarmHash, transferBatch.keccakHash, "event", transferBatch, "TransferBatch")),
      (MetadataAbiEntity(erc1155SwarmHash, approvalForAll.keccakHash, "event", approvalForAll, "ApprovalForAll")),
      (MetadataAbiEntity(erc1155SwarmHash, uri.keccakHash, "event", uri, "URI"))
    )
  }

  /**
   * Each literal signature must list the same types in the same order as the inputs that follow
   * it. For example, safeTransferFrom's five inputs match "address,address,uint256,uint256,bytes",
   * and any mismatch yields a key that no longer corresponds to the definition.
   */
  override fun functions() = listOf(
    (MetadataAbiEntity(erc1155SwarmHash, calculateHash("safeTransferFrom(address,address,uint256,uint256,bytes)"), "function",
      AbiDefinition(
        true,
        listOf(
          AbiDefinition.NamedType("_from", "address"),
          AbiDefinition.NamedType("_to", "address"),
          AbiDefinition.NamedType("_id", "uint256"),
          AbiDefinition.NamedType("_value", "uint256"),
          AbiDefinition.NamedType("_data", "bytes")
        ),
        "safeTransferFrom",
        emptyList(),
        "function",
        false,
        "nonpayable"
      ),
      "safeTransferFrom")),
    (MetadataAbiEntity(erc1155SwarmHash, calculateHash("safeBatchTransferFrom(address,address,uint256[],uint256[],bytes)"), "function",
      AbiDefinition(
        true,
        listOf(
          AbiDefinition.NamedType("_from", "address"),
          AbiDefinition.NamedType("_to", "address"),
          AbiDefinition.NamedType("_ids", "uint256[]"),
          AbiDefinition.NamedType("_values", "uint256[]"),
          AbiDefinition.NamedType("_data", "bytes")
        ),
        "safeBatchTransferFrom",
        emptyList(),
        "function",
        false,
        "nonpayable"
      ),
      "safeBatchTransferFrom")),
    (MetadataAbiEntity(erc1155SwarmHash, calculateHash("balanceOf(address,uint256)"), "function",
      AbiDefinition(
        true,
        listOf(
          AbiDefinition.NamedType("_owner", "address"),
          AbiDefinition.NamedType("_id", "uint256")
        ),
        "balanceOf", listOf(AbiDefinition.NamedType("", "uint256")),
        "function",
        false,
        "view"
      ),
      "balanceOf")),
    (MetadataAbiEntity(erc1155SwarmHash, calculateHash("balanceOfBatch(address[],uint256[])"), "function",
      AbiDefinition(
        true,
        listOf(
          AbiDefinition.NamedType("_owners", "address[]"),
          AbiDefinition.NamedType("_id", "uint256[]")
        ),
        "balanceOfBatch",
        listOf(AbiDefinition.NamedType("", "uint256[]")),
        "function",
        false,
        "view"
      ),
      "balanceOfBatch")),
    (MetadataAbiEntity(erc1155SwarmHash, calculateHash("setApprovalForAll(address,bool)"), "function",
      AbiDefinition(
        true,
        listOf(
          AbiDefinition.NamedType("_to", "address"),
          AbiDefinition.NamedType("_approved", "bool")
        ),
        "setApprovalForAll",
        emptyList(),
        "function",
        false,
        "nonpayable"
      ),
      "setApprovalForAll")),
    (MetadataAbiEntity(erc1155SwarmHash, calculateHash("isApprovedForAll(address,address)"), "function",
      AbiDefinition(
        true,
        listOf(
          AbiDefinition.NamedType("_owner", "address"),
          AbiDefinition.NamedType("_operator", "address")
        ),
        "isApprovedForAll",
        listOf(AbiDefinition.NamedType("", "bool")),
        "function",
        false,
        "nonpayable"
      ),
      "isApprovedForAll"))
  )
}
