/*
 * Converts numeric values for storage: timestamps to epoch milliseconds, and BigIntegers to Long
 * where they fit.
 */
package com.daldenix.epirus.explorer.db

import java.math.BigInteger
import java.util.concurrent.TimeUnit

// The time unit is inferred from the number of digits
fun BigInteger.toEpochMilli(): Long {
    if (this == BigInteger.ZERO) {
        return 0
    }
    // Digit count picks the unit, e.g. 1600000000 has 10 digits, so it is read as seconds and
    // becomes 1600000000000 ms.
    return when (this.toString().length) {
        10 -> TimeUnit.SECONDS.toMillis(this.toLong())
        13 -> TimeUnit.MILLISECONDS.toMillis(this.toLong())
        16 -> TimeUnit.MICROSECONDS.toMillis(this.toLong())
        19 -> TimeUnit.NANOSECONDS.toMillis(this.toLong())
        else -> throw NumberFormatException("Failed to convert $this into milliseconds")
    }
}

fun Any.toPersistedType(): Any {
    if (this is BigInteger) {
        try {
            // longValueExact throws when the value is out of Long range, and then the BigInteger
            // is returned unchanged.
            return this.longValueExact()
        } catch (arithmeticException: ArithmeticException) {
            return this
        }
    } else {
        return this
    }
}
