/*
 * Pairs a link target with its relation name as a value type.
 */
package io.blk.quorum.explorer.api

data class Link(val href: String, val rel: String)
