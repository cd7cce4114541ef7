/*
 * Names the one metadata sort column and its stored field.
 */
package io.blk.quorum.explorer.api.queries

enum class MetadataColumn(val columnName: String) {
    MetadataName("name"),
}
