/*
 * Pairs a page of metadata entries with its paging details.
 */
package io.blk.quorum.explorer.model

data class ListMetadataModel(
        override val paging: PagingModel,
        override val data: List<MetadataModel>): LatestModel<MetadataModel>
