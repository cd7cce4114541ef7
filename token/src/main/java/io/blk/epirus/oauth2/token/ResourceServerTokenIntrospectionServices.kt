/*
 * Contract for resolving an access token into its introspection result, possibly null.
 */
package io.blk.epirus.oauth2.token

interface ResourceServerTokenIntrospectionServices {
    fun introspectAccessToken(accessToken: String): OAuth2IntrospectionToken?
}
