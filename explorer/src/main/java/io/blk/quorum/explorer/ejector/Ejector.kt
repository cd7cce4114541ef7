/*
 * Contract for deleting stored data tied to the given blocks.
 */
package io.blk.quorum.explorer.ejector

import com.daldenix.epirus.explorer.db.entity.BlockEntity

interface Ejector {
    fun eject(vararg blocks: BlockEntity)
}
