/*
 * Serves GET /accounts/{addressHash}/transactions, which returns the transactions for one address
 * through TransactionService. The class-level Validated annotation makes Spring apply the Hash and
 * IsChecksumAddress constraints to the path variable before the method body runs. Request query
 * parameters bind into FindAddressTransactionsQuery, and the service result is wrapped in a
 * Response labelled "account transactions".
 */
package io.blk.quorum.explorer.api.account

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

/**
 * The class-level GET restriction applies to every mapping in this class, so the endpoint answers
 * no other HTTP method. CrossOrigin lets browsers cache the preflight answer for 3600 seconds.
 */
@RestController
@Validated
@RequestMapping(value = ["/accounts"], method = [RequestMethod.GET])
@CrossOrigin(maxAge = 3600)
class AccountTransactionsController(private val service: TransactionService) {

    /**
     * Makes the same service call as the contract transactions endpoint. Only the path prefix and
     * the type label differ.
     */
    @ApiOperation(value = "Retrieve a contract by its address hash.")
    @RequestMapping(path = ["{addressHash}/transactions"])
    fun findAccountTransactions(
            @Hash(HashType.ADDRESS) @IsChecksumAddress
            @PathVariable("addressHash")
            @ApiParam(value = "The address hash identifying the contract.") addressHash: String,
            query: FindAddressTransactionsQuery
    ): Response<LatestTransactionModel> {
        // Fields of FindAddressTransactionsQuery bind from request query parameters. No address
        // key is set on this Response.
        return Response(
                type = "account transactions",
                result = service.findTransactionsByAddress(addressHash, query)
        )
    }

}
