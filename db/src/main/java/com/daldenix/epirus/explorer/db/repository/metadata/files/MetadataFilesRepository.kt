/*
 * Spring Data repository for MetadataFileEntity documents keyed by string id, with paging, sorting
 * and the custom queries.
 */
package com.daldenix.epirus.explorer.db.repository.metadata.files

import com.daldenix.epirus.explorer.db.entity.MetadataFileEntity
import org.springframework.data.repository.PagingAndSortingRepository

interface MetadataFilesRepository : PagingAndSortingRepository<MetadataFileEntity, String>, MetadataFilesRepositoryCustom
