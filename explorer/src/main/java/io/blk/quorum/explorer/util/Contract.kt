/*
 * Parses hex contract input with one regex and derives contract addresses. The regex's second
 * group is returned as hex for the swarm hash, and its third group, everything after the closing
 * marker, is returned as the constructor parameters. Address generation RLP-encodes the sender
 * bytes and the nonce as a list, hashes that with Keccak-256 and returns the last 20 bytes as hex.
 */
package io.blk.quorum.explorer.util

import java.math.BigInteger
import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.Hash
import org.web3j.rlp.RlpEncoder
import org.web3j.rlp.RlpList
import org.web3j.rlp.RlpString
import org.web3j.rlp.RlpType
import org.web3j.utils.Numeric

object Contract {
    /**
     * Group 1 takes any 10 characters, group 2 exactly 64 characters (32 bytes when hex), and
     * group 3 the rest of the string; find returns the first match.
     */
    private val REGEX = Regex("a165(.{10})5820(.{64})0029(.*)")

    /**
     * Extracts the Swarm hash from the smart contract byte code.
     */
    fun extractSwarmHash(rawInput: String): String =
            Hex.toHexString(Numeric.hexStringToByteArray(REGEX.find(rawInput)?.groupValues?.get(2) ?: ""))


    fun extractConstructorParameters(rawInput: String): String =
            REGEX.find(rawInput)?.groupValues?.get(3) ?: ""

    fun generateContractAddress(address: String, nonce: BigInteger): String =
            Numeric.toHexString(generateContractAddress(Numeric.hexStringToByteArray(address), nonce))

    private fun generateContractAddress(address: ByteArray, nonce: BigInteger): ByteArray {
        val values = ArrayList<RlpType>()
        values.add(RlpString.create(address))
        values.add(RlpString.create(nonce))

        val rlpList = RlpList(values)
        val encoded = RlpEncoder.encode(rlpList)

        val hashed = Hash.sha3(encoded)

        // Keccak-256 yields 32 bytes, and dropping the first 12 leaves a 20-byte address.
        return hashed.copyOfRange(12, hashed.size)
    }
}
