package com.daldenix.epirus.explorer.db.entity

import org.springframework.data.annotation.Id
import org.springframework.data.mongodb.core.mapping.Document

/**
 * An entity type that encapsulates contracts metadata files data.
 */
@Document("metadata.files")
data class MetadataFileEntity(
        @Id
        var swarmHash: String,
        var name: String,
        var metadata: String
)
