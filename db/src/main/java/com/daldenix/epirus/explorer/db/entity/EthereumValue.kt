/*
 * Wraps an exact wei amount and stores it again as a Double in each larger web3j unit, so
 * documents can be read or indexed by unit.
 */
package com.daldenix.epirus.explorer.db.entity

import java.math.BigDecimal
import java.math.BigInteger

import org.springframework.data.mongodb.core.index.Indexed
import org.web3j.utils.Convert

data class EthereumValue(
    var raw: BigInteger
) {
    /**
     * Lets callers pass a wei count as a Long.
     */
    constructor(l: Long) : this(BigInteger.valueOf(l))

    var kwei: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.KWEI).toDouble()
    var mwei: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.MWEI).toDouble()
    var gwei: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.GWEI).toDouble()
    var szabo: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.SZABO).toDouble()
    var finney: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.FINNEY).toDouble()
    @Indexed(background = true)
    var ether: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.ETHER).toDouble()
    var kether: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.KETHER).toDouble()
    var mether: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.METHER).toDouble()
    var gether: Double = Convert.fromWei(BigDecimal(raw), Convert.Unit.GETHER).toDouble()

    companion object {
        val ZERO : EthereumValue = EthereumValue(BigInteger.ZERO)
    }
}
