/*
 * Binds the introspection endpoint URI from configuration under the security.oauth2.resource
 * prefix; reading it before binding throws.
 */
package io.blk.epirus.oauth2.token

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Configuration

@Configuration
@ConfigurationProperties(prefix = "security.oauth2.resource")
class OAuth2ResourceServerProperties {
    lateinit var tokenIntrospectionUri: String
}
