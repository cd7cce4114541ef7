/*
 * Implements the empty custom interface for ABI metadata, receiving a MongoTemplate through its
 * constructor.
 */
package com.daldenix.epirus.explorer.db.repository.metadata.events

import org.springframework.data.mongodb.core.MongoTemplate
import org.springframework.stereotype.Repository

@Repository
class MetadataAbiRepositoryImpl(private val mongoTemplate: MongoTemplate) : MetadataAbiRepositoryCustom
