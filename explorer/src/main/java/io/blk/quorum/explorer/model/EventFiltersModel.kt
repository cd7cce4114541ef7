/*
 * Wraps a single FilterModel that applies to events by name.
 */
package io.blk.quorum.explorer.model

data class EventFiltersModel(
        var eventName: FilterModel
)
