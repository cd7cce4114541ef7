/*
 * Serves the GET endpoints under /transactions: paged listings, counts, single lookups, address
 * events and private payloads. Each delegates to TransactionService and wraps the result in a
 * Response with a descriptive type label. Listing and counting share one precedence rule: block
 * hash first, then address, then no filter. The count endpoint reuses findTransactions rather than
 * calling the service for filtered counts. Lookups that come back empty become ApiExceptions
 * carrying 404 or 412.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.api.queries.FindAddressTransactionsQuery
import io.blk.quorum.explorer.api.queries.FindTransactionsQuery
import io.blk.quorum.explorer.model.EventModel
import io.blk.quorum.explorer.model.LatestTransactionModel
import io.blk.quorum.explorer.model.TransactionModel
import io.blk.quorum.explorer.service.TransactionService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.blk.quorum.explorer.validation.IsChecksumAddress
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import javax.validation.constraints.Max
import javax.validation.constraints.Min
import org.springframework.http.HttpStatus
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@Validated
@RestController
@CrossOrigin(maxAge = 3600)
@RequestMapping(method = [RequestMethod.GET], value = ["/transactions"])
class TransactionController(
        private val transactionService: TransactionService
) {
    @ApiOperation("Retrieve transactions by address or block.")
    @RequestMapping
    fun findTransactions(query: FindTransactionsQuery): Response<LatestTransactionModel> {
        // Block hash wins: if both blockHash and address are set, address is ignored, and null and
        // empty strings both count as absent.
        return if (!query.blockHash.isNullOrEmpty()) {
            Response(
                    type = "transactions in block",
                    result = transactionService.findTransactionsByBlockHash(query.blockHash, query)
            )
        } else if (!query.address.isNullOrEmpty()) {
            // Only page, size, direction, sort and filter are copied into the address query, so
            // any other field of the incoming query does not reach this service call.
            Response(
                    type = "transactions in account",
                    result = transactionService.findTransactionsByAddress(query.address, FindAddressTransactionsQuery(query.page, query.size, query.direction, query.sort, query.filter))
            )
        } else {
            // With neither filter set, the whole query goes to the unfiltered listing.
            Response(
                    type = "latest transactions",
                    result = transactionService.findTransactions(query)
            )
        }
    }

    @ApiOperation(value = "Count transactions by address or block.")
    @RequestMapping(path = ["count"])
    fun getTransactionCount(
            @Hash(HashType.BLOCK)
            @ApiParam("The block hash containing the transactions.")
            @RequestParam(value = "block", required = false) block: String?,

            @Hash(HashType.ADDRESS)
            @IsChecksumAddress
            @ApiParam("Either from or to address of the transactions.")
            @RequestParam(value = "address", required = false) address: String?
    ): Response<Long> {
        // Same precedence as findTransactions. Filtered counts come from totalElements in the
        // paging metadata of a page fetched through findTransactions, using whatever paging
        // defaults FindTransactionsQuery has.
        return if (!block.isNullOrEmpty()) {
            Response(
                    type = "transaction count",
                    result = findTransactions(FindTransactionsQuery(blockHash = block)).result.paging.totalElements
            )
        } else if (!address.isNullOrEmpty()) {
            Response(
                    type = "transaction count",
                    result = findTransactions(FindTransactionsQuery(address = address)).result.paging.totalElements
            )
        } else {
            // With no block and no address, the service's overall transaction count is returned.
            Response(
                    type = "transaction count",
                    result = transactionService.getTransactionCount()
            )
        }
    }

    @ApiOperation("Retrieve a transaction by its hash.")
    @RequestMapping(path = ["{transactionHash}"])
    fun getTransaction(@Hash(HashType.TRANSACTION)
                       @ApiParam("The hash identifying the transaction.")
                       @PathVariable("transactionHash") transactionHash: String): Response<TransactionModel> {
        // A found transaction is wrapped with its hash as the first Response argument; an empty
        // result becomes a 404 whose message embeds the same type label.
        return transactionService.get(transactionHash)
                .map { Response(
                        transactionHash,
                        Response.getType(TransactionModel::class.java),
                        it)
                }
                .orElseThrow {
                    throw ApiException("This ${Response.getType(TransactionModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND)
                }
    }

    @ApiOperation("Retrieve transaction events by from or to address.")
    @RequestMapping(path = ["events"])
    fun findTransactionsEvents(@ApiParam("From address of the transaction.")
                               @Hash(HashType.ADDRESS)
                               @IsChecksumAddress
                               @RequestParam(value = "fromAddress", required = false) fromAddress: String?,

                               @IsChecksumAddress
                               @ApiParam("To address of the transaction.")
                               @RequestParam(value = "toAddress", required = false)
                               @Hash(HashType.ADDRESS) toAddress: String?,

                               @Min(0)
                               @ApiParam("Result page number.")
                               @RequestParam(value = "page", required = false, defaultValue = "0") page: Int,

                               @Min(1) @Max(500)
                               @ApiParam("Result count per page.")
                               @RequestParam(value = "count", required = false, defaultValue = "100") count: Int): Response<List<EventModel>> {
        // Both addresses are optional and are passed on as null when omitted. Page must be at
        // least 0 (default 0) and count must be between 1 and 500 (default 100), both enforced by
        // the class-level validation.
        return Response(
                type = "transaction events",
                result = transactionService.findEvents(fromAddress, toAddress, page, count)
        )
    }

    @ApiOperation("Retrieve the private payload of the transaction.")
    @RequestMapping(path = ["{transactionInput}/payload"])
    fun getTransactionPayload(@Hash(HashType.INPUT) @ApiParam("The transaction input.")
                              @PathVariable("transactionInput") transactionInput: String): Response<String> {
        // A null payload from the service is reported as 412 Precondition Failed rather than 404,
        // with a message about the node's Quorum version; any non-null string, even an empty one,
        // is returned.
        return transactionService.getPrivatePayload(transactionInput)
                ?.let {
                    Response(type = "private payload", result = it)
                }?:run {
                    throw ApiException("Your version of Quorum does not currently support viewing private payload", status = HttpStatus.PRECONDITION_FAILED)
                }
    }
}
