/*
 * Checks the explorer's HTTP access rules through MockMvc, with one Spring Boot context per class,
 * each started with different properties: basic credentials, OAuth2 token introspection, or the
 * free edition. Every class extends SecuredTest, which injects MockMvc and reduces each request to
 * its response status code, so the assertions compare only status numbers.
 */
package io.blk.quorum.explorer.security

import io.blk.epirus.oauth2.token.OAuth2ResourceServerProperties
import io.blk.epirus.oauth2.token.RemoteTokenIntrospectionServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.autoconfigure.security.oauth2.OAuth2ClientProperties
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.http.HttpHeaders
import org.springframework.mock.web.MockMultipartFile
import org.springframework.security.jwt.JwtHelper
import org.springframework.security.jwt.crypto.sign.MacSigner
import org.springframework.test.context.junit4.SpringRunner
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart
import java.time.Instant
import java.util.Base64

@RunWith(SpringRunner::class)
@AutoConfigureMockMvc
abstract class SecuredTest {
    @Autowired
    lateinit var mvc: MockMvc

    fun status(request: MockHttpServletRequestBuilder) = mvc.perform(request).andReturn().response.status
}

@SpringBootTest(properties = ["security.basic.username=explorer", "security.basic.password=secret"])
class BasicAuthTest : SecuredTest() {
    /**
     * The Basic header is the user and password joined by a colon, then Base64-encoded.
     */
    private fun basic(user: String, password: String) =
        get("/blocks").header(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray()))

    @Test
    fun `the API needs the configured user`() {
        // A request with no header and one with a wrong password both get 401; only the pair set
        // in the properties gets 200.
        assertEquals(401, status(get("/blocks")))
        assertEquals(401, status(basic("explorer", "wrong")))
        assertEquals(200, status(basic("explorer", "secret")))
    }
}

@SpringBootTest(properties = [
    "security.oauth2.resource.token-introspection-uri=http://127.0.0.1:22100/introspect",
    "security.oauth2.client.client-id=explorer", "security.oauth2.client.client-secret=explorer-secret"])
class TokenIntrospectionTest : SecuredTest() {
    @Autowired
    lateinit var client: OAuth2ClientProperties
    @Autowired
    lateinit var resource: OAuth2ResourceServerProperties

    /**
     * Builds a JWT signed with HMAC whose exp claim is now plus expiresIn seconds, so -300 puts
     * the expiry five minutes in the past.
     */
    private fun token(expiresIn: Long) = JwtHelper.encode(
        """{"sub":"u1","preferred_username":"alice","exp":${Instant.now().epochSecond + expiresIn}}""", MacSigner("key")).encoded

    private fun bearer(expiresIn: Long) = get("/blocks").header(HttpHeaders.AUTHORIZATION, "Bearer " + token(expiresIn))

    @Test
    fun `the API needs a token that the introspection endpoint calls active`() {
        // In this setup a missing token gets 403, not the 401 that basic auth gives.
        assertEquals(403, status(get("/blocks")))
        assertEquals(200, status(bearer(300)))
    }

    @Test
    fun `an expired token is refused`() = assertEquals(403, status(bearer(-300)))

    @Test
    fun `the introspection answer names the token's subject`() =
        assertEquals("u1", RemoteTokenIntrospectionServices(client, resource).introspectAccessToken(token(300))!!.subject)
}

@SpringBootTest(properties = ["ENABLE_PAID_FEATURES=disabled"])
class FreeEditionTest : SecuredTest() {
    @Test
    fun `the free edition refuses tokens and metadata and has no API docs`() {
        assertEquals(403, status(get("/tokens")))
        assertEquals(403, status(get("/tokens/0x5b1869d9a4c187f2eaa108f3062412ecf0526b24")))
        assertEquals(403, status(get("/metadata")))
        assertEquals(403, status(multipart("/metadata").file(MockMultipartFile("file", "{}".toByteArray()))))
        assertNotEquals(200, status(get("/v2/api-docs")))
        assertEquals(200, status(get("/blocks")))
    }
}
