/*
 * Writes BigDecimal values into JSON as raw, unquoted numbers in plain notation, so 1E+3 is
 * emitted as 1000.
 */
package io.blk.quorum.explorer.config

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import java.math.BigDecimal

internal class BigDecimalSerializer : JsonSerializer<BigDecimal>() {
    override fun serialize(valueObj: BigDecimal, gen: JsonGenerator, serializers: SerializerProvider) {
        gen.writeRawValue(valueObj.toPlainString())
    }
}
