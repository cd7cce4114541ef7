/*
 * Registers a String-to-Convert.Unit converter with Spring MVC, so request values can bind
 * directly to web3j unit arguments.
 */
package io.blk.quorum.explorer.config

import org.springframework.context.annotation.Configuration
import org.springframework.core.convert.converter.Converter
import org.springframework.format.FormatterRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer
import org.web3j.utils.Convert

@Configuration
class WebConfig : WebMvcConfigurer {

    override fun addFormatters(registry: FormatterRegistry) {
        registry.addConverter(StringToUnitConverter())
    }

    class StringToUnitConverter : Converter<String, Convert.Unit> {
        override fun convert(source: String): Convert.Unit {
            // Unit matching is done entirely by web3j's Convert.Unit.fromString.
            return Convert.Unit.fromString(source)
        }
    }

}
