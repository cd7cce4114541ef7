/*
 * Carries one token contract's data to the explorer as a ModelResponse.
 */
package io.blk.quorum.explorer.model

import java.math.BigDecimal

/**
 * Name, symbol, decimals and total supply may be null; all other fields must be given.
 */
data class TokenModel(
        var address: String,
        var name: String?,
        var symbol: String?,
        var decimals: Int?,
        var totalSupply: BigDecimal?,
        var contractType: String,
        var transactionCount: Long,
        var lastExecutedTimestampISO: String
) : ModelResponse
