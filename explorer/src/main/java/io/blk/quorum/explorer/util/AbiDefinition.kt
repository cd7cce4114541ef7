/*
 * Adds two AbiDefinition extension properties: the inputs that are neither indexed nor
 * blank-named, and the hex Keccak-256 hash of the name(type,...) signature.
 */
package io.blk.quorum.explorer.util

import java.util.stream.Collectors
import org.bouncycastle.jcajce.provider.digest.Keccak
import org.web3j.protocol.core.methods.response.AbiDefinition
import org.web3j.utils.Numeric

val AbiDefinition.nonIndexedParameters: List<AbiDefinition.NamedType>
  get() {
    val destination = ArrayList<AbiDefinition.NamedType>()

    inputs.forEach {
      if (it.isIndexed.not() && it.name.isNotBlank()) {
        destination += it
      }
    }

    return destination
  }


val AbiDefinition.keccakHash: String
  get() {
    // Only types enter the signature, so an ApprovalForAll definition with address, address and
    // bool inputs hashes "ApprovalForAll(address,address,bool)"; a null name or null inputs
    // contribute nothing.
    val methodSignature = name.orEmpty() + '(' + (this.inputs ?: emptyList()).stream()
        .map(AbiDefinition.NamedType::getType)
        .collect(Collectors.joining(",")) + ')'

    val hash = Keccak.Digest256().digest(methodSignature.toByteArray(Charsets.UTF_8))

    return Numeric.toHexString(hash)
  }
