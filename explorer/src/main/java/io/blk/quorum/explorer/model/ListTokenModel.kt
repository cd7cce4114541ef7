/*
 * Pairs a page of token entries with its paging details.
 */
package io.blk.quorum.explorer.model

data class ListTokenModel(
        override val paging: PagingModel,
        override val data: List<TokenModel>): LatestModel<TokenModel>
