/*
 * Pairs a display string with a flag for whether it refers to a contract.
 */
package io.blk.quorum.explorer.model

data class TransactionMetaModel(
        val display: String,
        val isContract: Boolean
)
