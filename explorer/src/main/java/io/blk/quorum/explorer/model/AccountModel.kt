package io.blk.quorum.explorer.model

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Bean to represent an account object
 * @property address a reference hash for this account
 * @property balance the balance (BigInteger) of this account
 * @property ethBalance the amount of Ether (BigDecimal) represented by this account
 * @property transactions the number of transactions of this account
 * @constructor returns an account
 */
class AccountModel (
        var address: String,
        var balance: BigInteger = BigInteger.ZERO,
        var ethBalance: BigDecimal = BigDecimal.ZERO,
        var transactions: Long = 0
): ModelResponse
