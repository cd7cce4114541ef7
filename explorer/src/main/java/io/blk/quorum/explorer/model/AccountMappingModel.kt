package io.blk.quorum.explorer.model

/**
 * Bean representing an account mapping model response
 * @property address the address being mapped
 * @property label A label to apply to this address to identify the account
 * @constructor returns an account mapping response
 */
data class AccountMappingModel (
        val address: String,
        val label: String
): ModelResponse
