/*
 * Builds an HttpService from a URL that may embed user:password credentials: the companion strips
 * them out to form the endpoint URL, and gives OkHttp an authenticator that repeats the request
 * with a Basic Authorization header when the server challenges.
 */
package org.web3j.protocol.http

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class BasicHttpService(url: String, includeRawResponse: Boolean = false) : HttpService(
    extractUrl(url),
    createClient(url),
    includeRawResponse
) {

    companion object {
        /**
         * basic auth okhttp setting
         */
        fun createClient(url: String): OkHttpClient {
            val usernamePassword = extractUsernamePassword(url)
            return OkHttpClient().newBuilder().authenticator(object : Authenticator {
                // OkHttp calls this only after an authentication challenge, so the Authorization
                // header goes on the retried request, not the first one.
                override fun authenticate(route: Route?, response: Response): Request {
                    val builder = response.request().newBuilder()
                    if (usernamePassword.isNotEmpty()) {
                        // The header carries username:password in Base64
                        val username = usernamePassword.substringBefore(":")
                        // Without a colon, the whole string becomes the username and the password
                        // is empty.
                        val password = usernamePassword.substringAfter(":", "")
                        val credential = Credentials.basic(username, password)
                        builder.header("Authorization", credential)
                    }
                    return builder.build()
                }
            }).build()
        }

        fun extractUrl(url: String): String {
            return if (url.contains("@")) {
                "${url.split("//")[0]}//${url.split("@")[1]}"
            } else {
                url
            }
        }

        fun extractUsernamePassword(url: String): String {
            // Takes the text between // and the first @, for example u:p; a URL without // throws
            // IndexOutOfBoundsException.
            return url.split("//")[1].split("@")[0]
        }
    }
}
