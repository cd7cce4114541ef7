package io.blk.quorum.explorer.ingestor

import java.math.BigInteger

data class AccountIngestionBatch(val address: String,
                                 val code: String,
                                 val balance: BigInteger) {
    /**
     * Only the exact code "0x" marks a wallet; any other value counts as a contract.
     */
    fun isWallet() = code == "0x"

    fun isContract() = !isWallet()
}
