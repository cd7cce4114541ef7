/*
 * Stores one argument of a logged event in the eventParams collection, linked to its log by
 * transactionHash and logIndex.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document

@Document(collection = "eventParams")
class EventParamEntity(@Indexed(background = true) var transactionHash: String,
                       var logIndex: Long,
                       var paramIndex: Int,
                       @Indexed(background = true) val type: String,
                       @Indexed(background = true) val name: String,
                       val value: Any) {
    /**
     * The key extends the log's key with paramIndex. For example, abc-3-0 is the first argument of
     * log 3 in transaction abc.
     */
    @Id
    var id: String = "$transactionHash-$logIndex-$paramIndex"
}
