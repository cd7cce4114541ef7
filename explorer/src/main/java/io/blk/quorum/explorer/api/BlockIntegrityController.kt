/*
 * Offers two PUT actions on single blocks under /blocks: re-checking the integrity of a stored
 * block by hash, and forcing ingestion of a block by number. Both delegate to
 * BlockValidationService and receive an Optional block back. They wrap that block in a Response
 * and map an empty result to an ApiException with NOT_FOUND.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.model.BlockModel
import io.blk.quorum.explorer.service.BlockValidationService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.http.HttpStatus
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@Validated
@RestController
@RequestMapping("/blocks")
class BlockIntegrityController(private val validationService: BlockValidationService) {

    @ApiOperation("Check if the integrity of blockchain at this transaction stays true")
    @PutMapping("{blockHash}/check-integrity")
    fun integrityCheck(@Hash(HashType.BLOCK)
                       @ApiParam("The hash identifying the block.")
                       @PathVariable("blockHash") blockHash: String): Response<BlockModel> {
        return validationService
            .validateBlock(blockHash)
            .map { Response(type = Response.getType(BlockModel::class.java), id = blockHash, result = it) }
            .orElseThrow { ApiException("This ${Response.getType(BlockModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }
    }

    /**
     * blockNumber is converted to Long from the path, so a non-numeric segment fails binding
     * before ingest is called.
     */
    @ApiOperation("Force ingest a block")
    @PutMapping("{blockNumber}/ingest")
    fun ingestBlock(
        @ApiParam("The number identifying the block.")
        @PathVariable("blockNumber") blockNumber: Long
    ): Response<BlockModel> {
        // The envelope id is the hash of the returned block, not the number the caller gave.
        return validationService.ingest(blockNumber)
            .map { Response(type = Response.getType(BlockModel::class.java), id = it.hash, result = it) }
            .orElseThrow { ApiException("This ${Response.getType(BlockModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }
    }
}
