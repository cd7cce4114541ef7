/*
 * Builds the Swagger 2 documentation bean for request handlers under the io.blk package. Its title
 * and version come from the tenant and version properties bound by the configuration-properties
 * prefix. Whether the docs are on depends on the ENABLE_PAID_FEATURES environment property.
 */
package io.blk.quorum.explorer.config

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.env.Environment
import springfox.documentation.builders.RequestHandlerSelectors
import springfox.documentation.service.ApiInfo
import springfox.documentation.service.Contact
import springfox.documentation.spi.DocumentationType
import springfox.documentation.spring.web.plugins.Docket
import springfox.documentation.swagger2.annotations.EnableSwagger2

@Configuration
@EnableSwagger2
@ConfigurationProperties(prefix = "daldenix.info")
class SwaggerConfiguration {
    @Autowired
    lateinit var env: Environment

    /**
     * Bound from configuration properties and read by apiInfo while api() builds the bean; reading
     * it before binding throws, since it is lateinit.
     */
    lateinit var tenant: String

    lateinit var version: String

    @Bean
    fun api(): Any {
        // basePackage keeps only handlers whose package starts with io.blk.
        val docket = Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.basePackage("io.blk"))
                .build()
                .apiInfo(apiInfo())
        // The API docs are switched off when paid features are disabled
        val paidFeatures = env.getProperty("ENABLE_PAID_FEATURES") == "disabled"
        // Only the exact value "disabled" switches the docs off; if the property is missing, the
        // null compares unequal and the docs stay enabled.
        if (paidFeatures) {
            docket.enable(false)
        } else {
            docket.enable(true)
        }
        return docket
    }

    private fun apiInfo(): ApiInfo {
        return ApiInfo(
                "Explorer API for $tenant",
                "explorer-team.example Quorum blockchain explorer REST API.",
                version,
                "Terms of service",
                Contact("explorer-team.example", "https://www.explorer-team.example/", "contact@explorer-team.example"),
                "",
                "", emptyList())
    }

}
