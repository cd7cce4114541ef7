/*
 * Writes BigInteger values into JSON as raw, unquoted digits by going through BigDecimal's
 * plain-string form.
 */
package io.blk.quorum.explorer.config

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import java.math.BigDecimal
import java.math.BigInteger

internal class BigIntegerSerializer : JsonSerializer<BigInteger>() {
    override fun serialize(valueObj: BigInteger, gen: JsonGenerator, serializers: SerializerProvider) {
        // A value of any size is written in full, with no exponent and no precision limit, so a
        // JSON reader must accept big numbers.
        gen.writeRawValue(BigDecimal(valueObj).toPlainString())
    }
}
