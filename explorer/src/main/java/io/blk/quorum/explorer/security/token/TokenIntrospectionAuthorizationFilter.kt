/*
 * Runs once per request and authenticates callers that send a Bearer access token in the
 * Authorization header. It sends the token to the introspection service. If the token is reported
 * active, it decodes the JWT claims and stores a pre-authenticated principal in the Spring
 * security context. An inactive token clears the context, while a missing header or a null
 * introspection result leaves the context unchanged. Unless a call throws, the request always goes
 * on down the chain, so this filter never writes an error response itself.
 */
package io.blk.quorum.explorer.security.token

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import io.blk.epirus.oauth2.token.ResourceServerTokenIntrospectionServices
import mu.KLogging
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.jwt.JwtHelper
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken
import org.springframework.web.filter.OncePerRequestFilter
import javax.servlet.FilterChain
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class TokenIntrospectionAuthorizationFilter(
        private val mapper: ObjectMapper = jacksonObjectMapper(),
        private val introspectionServices: ResourceServerTokenIntrospectionServices
) : OncePerRequestFilter() {

    companion object : KLogging()

    override fun doFilterInternal(req: HttpServletRequest, res: HttpServletResponse, chain: FilterChain) {

        val header = req.getHeader("Authorization")

        if (header != null && header.startsWith("Bearer")) {

            val parts = header.split(" ")
            // Any header that does not split into exactly two parts sends an empty token to
            // introspection. For example, "Bearer" alone or "Bearer a b" both do this.
            val accessToken = if (parts.size == 2) parts[1] else ""

            val token = introspectionServices.introspectAccessToken(accessToken)
            if (token != null) {
                if (token.active) {
                    // JwtHelper.decode only parses the token and does not check its signature.
                    // Claims are read here only after introspection has reported the token active.
                    val jwt = JwtHelper.decode(accessToken)
                    val claims = mapper.readValue(jwt.claims, Map::class.java)
                    // The preferred_username claim becomes the principal and is null if the claim
                    // is absent. No credentials are kept.
                    val authenticationToken = PreAuthenticatedAuthenticationToken(claims["preferred_username"], null)
                    authenticationToken.setAuthenticated(true)

                    val context = SecurityContextHolder.getContext()
                    context.setAuthentication(authenticationToken)

                    logger.debug("Token active for user ${authenticationToken.principal}")
                } else {
                    SecurityContextHolder.clearContext()
                    logger.warn("Token not active")
                }
            }
        }

        chain.doFilter(req, res)
    }
}
