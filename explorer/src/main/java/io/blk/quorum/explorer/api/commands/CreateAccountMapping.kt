/*
 * Request data holding an address and a label for an account mapping.
 */
package io.blk.quorum.explorer.api.commands

data class CreateAccountMapping(
        val address: String,
        val label: String
)
