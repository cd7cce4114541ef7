package io.blk.quorum.explorer.api

import org.springframework.http.HttpStatus

/**
 * A generic API exception.
 */
class ApiException(
    override val message: String? = null,
    val exception: Throwable? = null,
    val status: HttpStatus
) : RuntimeException(message, exception)
