/*
 * Holds the username and password that Spring binds from properties under the security.basic
 * prefix.
 */
package io.blk.quorum.explorer.security.basic

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Configuration

@Configuration
@ConfigurationProperties(prefix = "security.basic")
class BasicAuthConfiguration {

    var username: String = ""

    var password: String = ""
}
