/*
 * Spring Security for the API is driven by one switch shared by both overrides. A non-blank
 * basic-auth username registers the single in-memory user and also turns on HTTP basic, so the
 * user exists exactly when basic is on. The token switch is read straight from the environment;
 * when it is set, an introspection filter is added. Either switch makes every request require
 * authentication, and with neither no authorization rule is added.
 */
package io.blk.quorum.explorer.security

import io.blk.epirus.oauth2.token.OAuth2ResourceServerProperties
import io.blk.epirus.oauth2.token.RemoteTokenIntrospectionServices
import io.blk.quorum.explorer.security.basic.BasicAuthConfiguration
import io.blk.quorum.explorer.security.token.TokenIntrospectionAuthorizationFilter
import org.springframework.boot.autoconfigure.security.oauth2.OAuth2ClientProperties
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.context.annotation.Configuration
import org.springframework.core.env.Environment
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter
import org.springframework.security.config.http.SessionCreationPolicy
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter

/**
 * HTTP basic when security.basic.username is set, bearer tokens checked by introspection when
 * security.oauth2.resource.token-introspection-uri is set, and an open API when neither is.
 */
@Configuration
@EnableWebSecurity
@EnableConfigurationProperties(OAuth2ClientProperties::class)
class SecurityConfiguration(
    private val basicAuth: BasicAuthConfiguration,
    private val clientProperties: OAuth2ClientProperties,
    private val resourceProperties: OAuth2ResourceServerProperties,
    private val env: Environment
) : WebSecurityConfigurerAdapter() {

    override fun configure(auth: AuthenticationManagerBuilder) {
        if (basicAuth.username.isNotBlank()) {
            // The {noop} prefix makes Spring's delegating password encoder compare the configured
            // password as given, without hashing.
            auth.inMemoryAuthentication().withUser(basicAuth.username).password("{noop}${basicAuth.password}").roles("USER")
        }
    }

    override fun configure(http: HttpSecurity) {
        // Stateless sessions mean no HTTP session is kept, so each request has to carry its own
        // credentials.
        http.csrf().disable().sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        val basic = basicAuth.username.isNotBlank()
        // A missing or blank URI leaves token checks off.
        val token = !env.getProperty("security.oauth2.resource.token-introspection-uri").isNullOrBlank()
        if (basic) http.httpBasic()
        if (token) {
            val introspection = RemoteTokenIntrospectionServices(clientProperties, resourceProperties)
            // Placed before BasicAuthenticationFilter so a bearer token is examined before any
            // basic credentials are looked at.
            http.addFilterBefore(TokenIntrospectionAuthorizationFilter(introspectionServices = introspection),
                BasicAuthenticationFilter::class.java)
        }
        if (basic || token) http.authorizeRequests().anyRequest().authenticated()
    }
}
