/*
 * Request data holding only the label to set on an account mapping.
 */
package io.blk.quorum.explorer.api.commands

data class EditAccountMapping(val label: String)
