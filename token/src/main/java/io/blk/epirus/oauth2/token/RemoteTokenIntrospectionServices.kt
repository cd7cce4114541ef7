/*
 * Checks an access token by posting it as a form to the configured introspection endpoint. The
 * request carries the OAuth2 client id and secret as Basic credentials. The JSON reply is mapped
 * onto OAuth2IntrospectionToken.
 */
package io.blk.epirus.oauth2.token

import org.springframework.boot.autoconfigure.security.oauth2.OAuth2ClientProperties
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.MediaType
import org.springframework.http.client.support.BasicAuthorizationInterceptor
import org.springframework.util.LinkedMultiValueMap
import org.springframework.web.client.RestTemplate

class RemoteTokenIntrospectionServices(
        clientProperties: OAuth2ClientProperties,
        private val resourceProperties: OAuth2ResourceServerProperties,
        private val restOperations: RestTemplate = RestTemplate()
) : ResourceServerTokenIntrospectionServices {

    init {
        // Inserted at index 0 so the Basic credentials are added before any interceptors already
        // on a supplied template.
        restOperations.interceptors.add(0, BasicAuthorizationInterceptor(
                clientProperties.clientId, clientProperties.clientSecret))
    }

    override fun introspectAccessToken(accessToken: String): OAuth2IntrospectionToken? {
        val headers = HttpHeaders()
        headers.contentType = MediaType.APPLICATION_FORM_URLENCODED

        val params = LinkedMultiValueMap<String, String>()
        params.add("token_type_hint", "requesting_party_token")
        params.add("token", accessToken)

        val response = restOperations.postForEntity(resourceProperties.tokenIntrospectionUri,
                HttpEntity(params, headers), OAuth2IntrospectionToken::class.java)

        // Null when the endpoint sends no body; with the default error handler, non-2xx replies
        // throw instead.
        return response.body
    }

}
