/*
 * Encodes a Long as exactly eight little-endian bytes, which Hash prefixes to its data as the
 * length.
 */
package io.blk.quorum.explorer.swarm

import java.nio.ByteBuffer
import java.nio.ByteOrder

object Numeric {
    fun toBytesLittleEndian(value: Long): ByteArray = ByteBuffer.allocate(8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putLong(value)
            .array()
}
