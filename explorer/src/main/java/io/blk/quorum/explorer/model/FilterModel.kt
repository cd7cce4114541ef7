/*
 * Holds two separate mutable string lists, operators and values, as one filter description.
 */
package io.blk.quorum.explorer.model

data class FilterModel(var operators: List<String>, var values: List<String>)
