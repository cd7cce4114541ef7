/*
 * Stores one ABI definition from a metadata file in the metadata.abi collection, indexed in the
 * background by swarm hash, ABI hash, type and name.
 */
package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.index.Indexed
import org.springframework.data.mongodb.core.mapping.Document
import org.web3j.protocol.core.methods.response.AbiDefinition

/**
 * An entity type that encapsulates contracts ABI definitions taken from metadata files.
 */
@Document("metadata.abi")
data class MetadataAbiEntity(
        @Indexed(background = true)
        var swarmHash: String,
        @Indexed(background = true)
        var abiHash: String,
        @Indexed(background = true)
        var type: String,
        var abi: AbiDefinition,
        @Indexed(background = true)
        var name: String
) {

    @Id
    var id: String

    init {
        // Computed once at construction, e.g. swarm hash s1 and ABI hash a1 give s1-a1; later
        // edits to either hash leave the id unchanged.
        this.id = "$swarmHash-$abiHash"
    }
}
