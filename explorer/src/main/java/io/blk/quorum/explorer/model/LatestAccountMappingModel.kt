/*
 * Wraps account mapping rows in a data field, with no paging and no LatestModel interface.
 */
package io.blk.quorum.explorer.model

data class LatestAccountMappingModel(
        val data: List<AccountMappingModel>
)
