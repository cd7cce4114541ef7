/*
 * Marker interface with no members, implemented here by MetadataModel.
 */
package io.blk.quorum.explorer.model

interface ModelResponse
