/*
 * Holds an introspection reply; absent fields default to subject "guest" and inactive.
 */
package io.blk.epirus.oauth2.token

import com.fasterxml.jackson.annotation.JsonProperty

data class OAuth2IntrospectionToken(
        @JsonProperty("sub")
        val subject: String = "guest",
        val active: Boolean = false
)
