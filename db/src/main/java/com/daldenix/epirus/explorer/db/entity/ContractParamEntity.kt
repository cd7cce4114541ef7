/*
 * Stores one named parameter of a contract as a document in the contractParams collection, with
 * each field indexed.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document

@Document(collection = "contractParams")
data class ContractParamEntity(@Indexed(background = true) var address: String,
                               @Indexed(background = true) val type: String,
                               @Indexed(background = true) val name: String,
                               @Indexed(background = true) val value: Any) {
    /**
     * The key joins address and name and is built once at construction, so a later change to
     * address leaves it unchanged.
     */
    @Id
    var _id = "$address-$name"
}
