/*
 * Lists the transactions of one block at /blocks/{blockHash}/transactions by passing the validated
 * hash and the query to TransactionService.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.api.queries.FindTransactionsQuery
import io.blk.quorum.explorer.model.LatestTransactionModel
import io.blk.quorum.explorer.service.TransactionService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * maxAge lets browsers reuse a CORS preflight answer for 3600 seconds.
 */
@Validated
@CrossOrigin(maxAge = 3600L)
@RestController
@RequestMapping("/blocks")
class BlockTransactionsController(private val transactionService: TransactionService) {


    @RequestMapping(path = ["{blockHash}/transactions"])
    @ApiOperation("Retrieve all transactions for this block.")
    fun getBlockTransactions(@Hash(HashType.BLOCK)
                             @ApiParam("The address hash identifying the block.")
                             @PathVariable("blockHash") blockHash: String,
                             query: FindTransactionsQuery): Response<LatestTransactionModel> =
            Response(type = "transactions in block", result = transactionService.findTransactionsByBlockHash(blockHash, query))

}
