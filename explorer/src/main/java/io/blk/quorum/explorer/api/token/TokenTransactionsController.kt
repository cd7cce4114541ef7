/*
 * Lists transactions for one token contract by calling TransactionService with the address and the
 * request parameters bound into FindAddressTransactionsQuery. The address must satisfy the hash
 * and checksum-address constraints before the service is called. Spring's method validation, which
 * the class-level @Validated enables, rejects any address that fails them.
 */
package io.blk.quorum.explorer.api.token

import io.blk.quorum.explorer.api.Response
import io.blk.quorum.explorer.api.queries.FindAddressTransactionsQuery
import io.blk.quorum.explorer.model.LatestTransactionModel
import io.blk.quorum.explorer.service.TransactionService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.blk.quorum.explorer.validation.IsChecksumAddress
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RestController

@Validated
@RestController
@CrossOrigin(maxAge = 3600)
@RequestMapping(path = arrayOf("/tokens"), method = arrayOf(RequestMethod.GET))
class TokenTransactionsController(private val service: TransactionService){

    @ApiOperation(value = "Retrieve token transactions by token address hash.")
    @RequestMapping(path = arrayOf("{addressHash}/transactions"))
    fun findTokenTransactions(@Hash(HashType.ADDRESS) @IsChecksumAddress
                                 @ApiParam(value = "The address hash identifying the token.")
                                 @PathVariable(value = "addressHash") addressHash: String,
                               query: FindAddressTransactionsQuery): Response<LatestTransactionModel> {
        // The response id is null and the description is a fixed label, and the address only
        // selects which transactions are returned.
        return Response(null, "token transactions", service.findTokenTransactionsByAddress(addressHash, query))
    }

}
