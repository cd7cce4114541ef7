package io.blk.quorum.explorer.api.queries

/**
 * Implementations of this interface expose their requested sort column as a string.
 */
interface SortableQuery {
    /**
     * Returns the enum constant name of the requested sort, not the stored field name.
     */
    fun originalSort(): String
}
