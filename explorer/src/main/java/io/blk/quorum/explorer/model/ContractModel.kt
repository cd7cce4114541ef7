/*
 * Holds a deployed contract's address, creator, creation transaction and block, balances,
 * transaction count, type and links as one mutable ModelResponse. The balance is kept twice: once
 * as an integer and once as a decimal.
 */
package io.blk.quorum.explorer.model

import io.blk.quorum.explorer.api.Link
import java.math.BigDecimal
import java.math.BigInteger

class ContractModel(
    var contractAddress: String,
    var contractCreator: String,
    var swarmHash: String,
    var isPrivate: Boolean,
    var createdTimestampISO: String,
    var createdTransactionHash: String,
    var createdBlockHash: String,
    var createdBlockNumber: Long,
    var balance: BigInteger,
    var ethBalance: BigDecimal,
    var transactionCount: Long,
    var contractType: String,
    var metadataName: String?,
    var links: List<Link>
) : ModelResponse
