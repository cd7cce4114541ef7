/*
 * Resolves one search string to the block, transaction, account or contract that the search
 * service finds, and serves it as GET /search. The controller lowercases the query and passes it
 * to the service. It then uses the result's runtime type to build a labelled SearchResponse with a
 * self link to that entity's own endpoint, and a miss becomes a 404.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.model.AccountModel
import io.blk.quorum.explorer.model.BlockModel
import io.blk.quorum.explorer.model.ContractModel
import io.blk.quorum.explorer.model.TransactionModel
import io.blk.quorum.explorer.service.SearchService
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.http.HttpStatus
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@Validated
@RestController
@CrossOrigin(maxAge = 3600)
@RequestMapping(method = [RequestMethod.GET], value = ["/search"])
class SearchController(
    private val service: SearchService
) {
    @ApiOperation("Retrieve blocks, transactions, accounts by hash.")
    @RequestMapping
    fun search(
            @ApiParam("The search query string.")
            @RequestParam(value = "query") query: String
    ): SearchResponse<*> {
        // Lowercasing first means inputs that differ only in letter case reach the service as the
        // same string.
        val requestQuery = query.lowercase()
        return when(val found = service.search(requestQuery)) {
            is BlockModel -> SearchResponse("block", found, listOf(Link("/blocks/${found.hash}", "self")))
            is TransactionModel -> SearchResponse("transaction", found, listOf(Link("/transactions/${found.hash}", "self")))
            is AccountModel -> SearchResponse("account", found, listOf(Link("/accounts/${found.address}", "self")))
            is ContractModel -> SearchResponse("contract", found, listOf(Link("/contracts/${found.contractAddress}", "self")))
            // A null result means nothing matched and gives 404; any other non-null type falls to
            // the else branch as a 500 with no message.
            null -> throw ApiException("No results found", status = HttpStatus.NOT_FOUND)
            else -> throw ApiException(status = HttpStatus.INTERNAL_SERVER_ERROR)
        }
    }
}
