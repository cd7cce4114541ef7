/*
 * Turns exceptions thrown by controllers into JSON error responses with the same layout as Spring
 * Boot's default error body. Each handler chooses an HTTP status and a message. toErrorAttributes
 * then writes the servlet error attributes onto the request and lets one shared
 * DefaultErrorAttributes build the map from them. The debug property decides whether a stack trace
 * is included. Method-level bean validation is also registered, and its violations arrive here as
 * ConstraintViolationException.
 */
package io.blk.quorum.explorer.config

import io.blk.quorum.explorer.api.ApiException
import java.util.NoSuchElementException
import javax.servlet.RequestDispatcher
import javax.validation.ConstraintViolationException
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.client.HttpStatusCodeException
import org.springframework.web.context.request.RequestAttributes
import org.springframework.web.context.request.WebRequest
import org.springframework.web.servlet.HandlerMapping

@Configuration
@ControllerAdvice
class ExceptionConfiguration {

    companion object {
        /**
         * One instance is shared by all handlers; its output depends on the request attributes set
         * just before each call.
         */
        private val defaultErrorAttributes = DefaultErrorAttributes()
    }

    /**
     * Kept as a string; toBoolean gives true only for "true" in any letter case, so any other
     * value, including the default, leaves out the stack trace.
     */
    @Value("\${debug:false}")
    private lateinit var debug: String

    @Bean
    fun methodValidationPostProcessor(): MethodValidationPostProcessor {
        // Enables parameter checks on @Validated beans, whose failures are handled below as 422
        // responses.
        return MethodValidationPostProcessor()
    }

    @ExceptionHandler(HttpStatusCodeException::class)
    fun handleHttpClientErrorException(ex: HttpStatusCodeException, request: WebRequest): ResponseEntity<Map<String, Any>> {
        // Keeps the remote call's status, so a 404 from an upstream service becomes a 404 here.
        return ResponseEntity
            .status(ex.statusCode)
            .contentType(MediaType.APPLICATION_JSON)
            .body(toErrorAttributes(ex.message, ex, ex.statusCode, request))
    }

    @ExceptionHandler(ConstraintViolationException::class)
    fun handleConstraintViolationException(ex: ConstraintViolationException, request: WebRequest): ResponseEntity<Map<String, Any>> {
        // Violations are joined as "path message" pairs separated by a comma and CRLF, e.g.
        // "get.id must not be null,\r\nget.size must be positive", in the set's iteration order.
        return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY)
            .contentType(MediaType.APPLICATION_JSON)
            .body(toErrorAttributes(ex.constraintViolations.asSequence().joinToString(",\r\n") {
                "${it.propertyPath} ${it.message}"
            }, ex, HttpStatus.UNPROCESSABLE_ENTITY, request))
    }

    @ExceptionHandler(NoSuchElementException::class)
    fun handleNoSuchElementException(ex: NoSuchElementException, request: WebRequest): ResponseEntity<Map<String, Any>> {
        // No message is passed, so whatever message DefaultErrorAttributes works out for this
        // request is used.
        return ResponseEntity.status(HttpStatus.NOT_FOUND)
            .contentType(MediaType.APPLICATION_JSON)
            .body(toErrorAttributes(null, ex, HttpStatus.NOT_FOUND, request))
    }

    @ExceptionHandler(ApiException::class)
    fun handleApiException(ex: ApiException, request: WebRequest): ResponseEntity<Map<String, Any>> {
        // ApiException carries its own status, and the exception it holds is recorded as the
        // cause, not the ApiException itself.
        return ResponseEntity.status(ex.status)
            .contentType(MediaType.APPLICATION_JSON)
            .body(toErrorAttributes(ex.message, ex.exception, ex.status, request))
    }

    /**
     * The attributes must be set before getErrorAttributes, because that call reads the status,
     * message, exception and path from them. A null message or exception is skipped rather than
     * cleared.
     */
    private fun toErrorAttributes(message: String?, exception: Throwable?, status: HttpStatus, request: WebRequest): Map<String, Any> {
        message?.let { request.setAttribute(RequestDispatcher.ERROR_MESSAGE, message, RequestAttributes.SCOPE_REQUEST) }
        exception?.let { request.setAttribute(RequestDispatcher.ERROR_EXCEPTION, exception, RequestAttributes.SCOPE_REQUEST) }

        // Fill in request_uri from the handler mapping path when it is missing
        if (request.getAttribute(RequestDispatcher.ERROR_REQUEST_URI, RequestAttributes.SCOPE_REQUEST) == null) {
            // The path within the handler mapping is used only when no error URI was set earlier;
            // if it is absent too, the path stays unset.
            request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST)
                ?.let {
                    request.setAttribute(
                        RequestDispatcher.ERROR_REQUEST_URI,
                        it,
                        RequestAttributes.SCOPE_REQUEST
                    )
                }
        }
        // The status is always overwritten, so the handler's choice wins over any earlier value.
        request.setAttribute(RequestDispatcher.ERROR_STATUS_CODE, status.value(), RequestAttributes.SCOPE_REQUEST)

        return defaultErrorAttributes.getErrorAttributes(request, debug.toBoolean())
    }
}
