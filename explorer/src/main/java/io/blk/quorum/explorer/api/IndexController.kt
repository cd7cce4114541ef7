/*
 * Sends requests for the root path to the swagger-ui.html page with a redirect, and serves as the
 * servlet error controller: requests forwarded to /error have their original status code read back
 * and rethrown as an ApiException carrying that status.
 */
package io.blk.quorum.explorer.api

import io.swagger.annotations.ApiOperation
import javax.servlet.http.HttpServletRequest
import org.springframework.boot.web.servlet.error.ErrorController
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/"])
class IndexController: ErrorController {

    @ApiOperation("Redirects to the API documentation page.")
    @RequestMapping(method = [RequestMethod.GET])
    fun homePage(): ResponseEntity<String> {

        // A 307 makes the client repeat the same method, and the relative Location resolves
        // against "/" to "/swagger-ui.html".
        return ResponseEntity
            .status(HttpStatus.TEMPORARY_REDIRECT)
            .header(HttpHeaders.LOCATION, "swagger-ui.html")
            .build()
    }

    @ApiOperation("Redirects to the API error page.")
    @RequestMapping(path = ["/error"])
    fun errorPage(request: HttpServletRequest): ResponseEntity<String> {
        // The container sets this attribute when it forwards an error; if /error is requested
        // directly it is null and the cast throws.
        val statusCode = request.getAttribute("javax.servlet.error.status_code") as Int
        val status = HttpStatus.valueOf(statusCode)

        throw ApiException(status = status)
    }

    /**
     * Must match the /error mapping above so that Spring Boot routes errors to this controller.
     */
    override fun getErrorPath(): String = "/error"

}
