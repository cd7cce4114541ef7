/*
 * Computes a Swarm-style tree hash over a byte range. A range of up to 4096 bytes is hashed with
 * Keccak-256 after an 8-byte little-endian length prefix. A larger range is cut into equal
 * sub-ranges, and each one is hashed through swarmHash again. The concatenated 32-byte results are
 * then hashed with the full range length as the prefix.
 */
package io.blk.quorum.explorer.swarm

import kotlin.math.min

/**
 * Swarm hash of a byte range; inputs larger than one chunk are hashed as a tree of chunk hashes.
 */
object Hash {

    private const val CHUNK_SIZE = 4096
    /**
     * This is 128, the number of 32-byte hashes that fit in one 4096-byte chunk.
     */
    private const val DEFAULT_BRANCHES = CHUNK_SIZE / 32

    fun swarmHash(input: ByteArray, offset: Int, length: Int): ByteArray = when {
        length <= CHUNK_SIZE -> hash(input, offset, length, length)
        else -> hashChunk(input, offset, length)
    }

    private fun hash(input: ByteArray, offset: Int, length: Int, encodedLength: Int): ByteArray {
        val littleEndianEncodedLength = Numeric.toBytesLittleEndian(encodedLength.toLong())
        val bytes = ByteArray(length + 8)
        System.arraycopy(littleEndianEncodedLength, 0, bytes, 0, littleEndianEncodedLength.size)
        System.arraycopy(input, offset, bytes, littleEndianEncodedLength.size, length)
        return org.web3j.crypto.Hash.sha3(bytes)
    }

    private fun hashChunk(input: ByteArray, offset: Int, length: Int): ByteArray {
        var chunkSize = CHUNK_SIZE

        // Multiplies by 128 until 128 pieces of this size cover the input. For a length of 10000
        // the size stays at 4096, which gives pieces of 4096, 4096 and 1808 bytes.
        while (chunkSize * DEFAULT_BRANCHES < length) {
            chunkSize *= DEFAULT_BRANCHES
        }

        var result = ByteArray(0)
        var i = 0
        while (i < length) {
            val chunkLength = min(chunkSize, length - i)
            val hash = swarmHash(input, offset + i, chunkLength)

            val resultLength = result.size
            result = result.copyOf(resultLength + hash.size)
            System.arraycopy(hash, 0, result, resultLength, hash.size)
            i += chunkSize
        }

        // The prefix is the original input length, not the size of the concatenated hashes, so two
        // inputs with the same piece hashes but different lengths hash differently.
        return hash(result, 0, result.size, length)
    }
}
