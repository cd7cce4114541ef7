/*
 * Holds a swarm hash's name and contract count; default links are built from swarmHash once, at
 * construction.
 */
package io.blk.quorum.explorer.model

import io.blk.quorum.explorer.api.Link

data class MetadataModel(
        var swarmHash: String,
        var name: String,
        val contractCount: Long,
        val links: List<Link> =
        listOf(Link("/metadata/$swarmHash", "self"), Link("/metadata/$swarmHash/contracts", "contracts")))
    : ModelResponse
