/*
 * Holds a label and a swarm hash as mutable properties for metadata upload.
 */
package io.blk.quorum.explorer.api.commands

class UploadMetadataCommand(
        var label: String,
        var swarmHash: String
)
