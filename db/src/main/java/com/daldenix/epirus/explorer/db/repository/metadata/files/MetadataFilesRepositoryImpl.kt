/*
 * Runs the custom metadata-file queries through MongoTemplate: a name lookup that reads raw
 * documents from the metadata.files collection, and a paged fetch of a caller-built query.
 */
package com.daldenix.epirus.explorer.db.repository.metadata.files

import com.daldenix.epirus.explorer.db.entity.MetadataFileEntity
import org.bson.Document
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.repository.support.PageableExecutionUtils
import org.springframework.stereotype.Repository

@Repository
class MetadataFilesRepositoryImpl(private val mongoTemplate: MongoTemplate) : MetadataFilesRepositoryCustom {

    override fun findAllMetadataNamesFor(swarmHashes: List<String>): Map<String, String?> {
        val namesQuery = Query(Criteria.where("_id").`in`(swarmHashes))
        // Only name is included, plus _id, which Mongo returns by default; each found hash maps to
        // its name, or to null when the document has none.
        namesQuery.fields().include("name")
        return mongoTemplate.find(namesQuery, Document::class.java, "metadata.files")
            .associateBy({ it.getString("_id") }, { it.getString("name") })
    }

    override fun findAllBy(query: Query, pageable: Pageable): Page<MetadataFileEntity> {
        val metadataFiles = mongoTemplate.find<MetadataFileEntity>(query.with(pageable), MetadataFileEntity::class.java)
        // getPage runs the count only when the page can't show the total: page 0 of size 20 with 7
        // results gives a total of 7 without counting.
        return PageableExecutionUtils.getPage(metadataFiles, pageable) {
            mongoTemplate.count(query, MetadataFileEntity::class.java)
        }
    }
}
