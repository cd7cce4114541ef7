/*
 * Customizes the Jackson mapper that Spring Boot builds. Enum names are read without regard to
 * case. BigDecimal and BigInteger are written by the plain raw-number serializers in this package.
 * Null properties are left out, and the Kotlin module is installed.
 */
package io.blk.quorum.explorer.config

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.math.BigDecimal
import java.math.BigInteger
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer
import org.springframework.context.annotation.Configuration
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder

@Configuration
class JacksonConfiguration : Jackson2ObjectMapperBuilderCustomizer {
    override fun customize(mapperBuilder: Jackson2ObjectMapperBuilder) {
        mapperBuilder.featuresToEnable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
        mapperBuilder.serializerByType(BigDecimal::class.java, BigDecimalSerializer())
        mapperBuilder.serializerByType(BigInteger::class.java, BigIntegerSerializer())
        // A property whose value is null is dropped from the output instead of being written as
        // null.
        mapperBuilder.serializationInclusion(JsonInclude.Include.NON_NULL)
        mapperBuilder.modulesToInstall(KotlinModule::class.java)
    }
}
