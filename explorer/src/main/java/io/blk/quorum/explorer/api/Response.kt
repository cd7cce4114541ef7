/*
 * Wraps a model in an envelope with an optional id and a type label taken from the model's class
 * name. Optional helpers either wrap or unwrap a model, or turn an empty Optional into a 404
 * ApiException.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.model.ModelResponse
import java.util.Optional
import org.springframework.http.HttpStatus

data class Response<T>(val id: String? = null, val type: String, val result: T) {
    companion object {
        /**
         * Example: "x.y.MetadataModel" becomes "MetadataModel", then "Metadata", then "metadata".
         * Every occurrence of "Model" is removed, not just a trailing one.
         */
        fun getType(type: Class<*>): String = type.name.split(".").last().replace("Model", "").toLowerCase()
    }
}

/**
 * The reified T lets the type label be computed from the static model type without an instance.
 */
private inline fun< reified T: ModelResponse> Optional<T>.toResponse(id: String): Response<T> = map { Response(id, Response.getType(T::class.java), it) }
        .orElseThrow {
            ApiException("This ${Response.getType(T::class.java)} does not exist", status = HttpStatus.NOT_FOUND)
        }

private inline fun< reified T: ModelResponse> T.toResponse(id: String): Response<T> = Response(id, Response.getType(T::class.java), this)

private inline fun< reified T: ModelResponse> Optional<T>.toResponse(): T = map { it }
        .orElseThrow {
            ApiException("This ${Response.getType(T::class.java)} does not exist", status = HttpStatus.NOT_FOUND)
        }
