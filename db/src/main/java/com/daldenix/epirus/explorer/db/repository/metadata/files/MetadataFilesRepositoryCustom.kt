/*
 * Declares the custom metadata-file queries, answered by MetadataFilesRepositoryImpl through
 * direct MongoTemplate calls.
 */
package com.daldenix.epirus.explorer.db.repository.metadata.files

import com.daldenix.epirus.explorer.db.entity.MetadataFileEntity
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.query.Query

interface MetadataFilesRepositoryCustom {

    /**
     * Hashes with no stored file are absent from the returned map.
     */
    fun findAllMetadataNamesFor(swarmHashes: List<String>): Map<String, String?>

    fun findAllBy(query: Query, pageable: Pageable): Page<MetadataFileEntity>
}
