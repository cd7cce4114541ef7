/*
 * Presents a stored log event as an immutable response value. The companion's buildFrom copies
 * every LogEventEntity field in declaration order. Only the sender and recipient addresses pass
 * through checksum-address conversion, and the recipient stays nullable.
 */
package io.blk.quorum.explorer.model

import com.daldenix.epirus.explorer.db.entity.LogEventEntity
import io.blk.quorum.explorer.util.toChecksumAddress
import io.blk.quorum.explorer.util.toChecksumAddressOrNull

data class EventModel(
    val hash: String,
    val from: String,
    val to: String?,
    val data: String,
    val logIndex: Int,
    val blockHash: String,
    val blockNumber: Long,
    val transactionIndex: Long,
    val topics: List<String>
) {
    companion object {
        /**
         * The recipient uses the OrNull conversion because the model allows a missing to address,
         * while the sender must always convert.
         */
        fun buildFrom(eventEntity: LogEventEntity): EventModel {
            return EventModel(
                eventEntity.hash,
                eventEntity.from.toChecksumAddress(),
                eventEntity.to.toChecksumAddressOrNull(),
                eventEntity.data,
                eventEntity.logIndex,
                eventEntity.blockHash,
                eventEntity.blockNumber,
                eventEntity.transactionIndex,
                eventEntity.topics
            )
        }
    }
}
