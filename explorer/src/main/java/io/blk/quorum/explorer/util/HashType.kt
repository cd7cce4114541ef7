/*
 * Checks whether text is hex of a set digit count; matches adds any missing 0x prefix before
 * testing the constant's pattern.
 */
package io.blk.quorum.explorer.util

import org.web3j.utils.Numeric
import java.util.regex.Pattern

enum class HashType(val length: Int) {
    ADDRESS(40), BLOCK(64), TRANSACTION(64), INPUT(128);

    private val pattern = Pattern.compile("^0x[0-9A-Fa-f]{$length}$")

    fun matches(hash: CharSequence): Boolean {
        return pattern.matcher(Numeric.prependHexPrefix(hash.toString())).matches()
    }
}
