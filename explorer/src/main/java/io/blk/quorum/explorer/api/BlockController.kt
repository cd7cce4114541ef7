/*
 * Serves read-only block data under /blocks: a total count, a listing driven by query parameters,
 * and lookup of one block by hash. All three go through BlockService, and each result is wrapped
 * in Response.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.api.queries.FindBlocksQuery
import io.blk.quorum.explorer.model.BlockModel
import io.blk.quorum.explorer.model.LatestBlockModel
import io.blk.quorum.explorer.service.BlockService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.http.HttpStatus
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@Validated
@CrossOrigin(maxAge = 3600L)
@RestController
@RequestMapping("/blocks")
class BlockController(private val service: BlockService) {


    /**
     * The literal path count is matched ahead of the {blockHash} pattern below, so GET
     * /blocks/count reaches this method rather than a hash lookup.
     */
    @GetMapping("count")
    @ApiOperation("Count the number of blocks.")
    fun getBlockCount(): Response<Long> = Response(type = "block count", result = service.getBlocksCount())

    /**
     * FindBlocksQuery is not a request body, so Spring fills its fields from request parameters.
     */
    @GetMapping
    @ApiOperation("Retrieve blocks.")
    fun findBlocks(query: FindBlocksQuery): Response<LatestBlockModel> =
        Response(type = "latest blocks", result = service.findBlocks(query))

    @GetMapping("{blockHash}")
    @ApiOperation("Retrieve a block by its hash.")
    fun getBlock(@Hash(HashType.BLOCK) @ApiParam("The hash identifying the block.")
                 @PathVariable("blockHash") blockHash: String): Response<BlockModel> =
        service.findByHash(blockHash)
            .map { Response(type = Response.getType(BlockModel::class.java), id = blockHash, result = it) }
            .orElseThrow { ApiException("This ${Response.getType(BlockModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }

}
