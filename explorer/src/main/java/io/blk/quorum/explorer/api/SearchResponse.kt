/*
 * Wraps a typed result with a type label and links; getType turns a class named io.x.BlockModel
 * into "block".
 */
package io.blk.quorum.explorer.api

data class SearchResponse<T>(
        val type: String,
        val result: T,
        val links: List<Link>
) {
    companion object {
        fun getType(type: Class<out Any>): String = type.name.split(".").last().replace("Model", "").lowercase()
    }
}
