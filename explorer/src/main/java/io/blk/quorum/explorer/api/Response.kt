package io.blk.quorum.explorer.api

data class Response<T>(val id: String? = null, val type: String, val result: T) {
    companion object {
        fun getType(type: Class<*>): String = type.name.split(".").last().replace("Model", "").toLowerCase()
    }
}
