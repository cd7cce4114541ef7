/*
 * Carries one account's address, deployed code and balance for ingestion.
 */
package io.blk.quorum.explorer.ingestor

import java.math.BigInteger

data class AccountIngestionBatch(val address: String,
                                 val code: String,
                                 val balance: BigInteger) {
    /**
     * Only code exactly equal to "0x" (no bytecode) marks a wallet; any other value makes the
     * account a contract.
     */
    val isWallet get() = code == "0x"

    val isContract get() = !isWallet
}
