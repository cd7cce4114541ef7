/*
 * Serves GET /transactions/{transactionHash}/events, sharing the /transactions base path with
 * TransactionController, and returns the events of one transaction as found by EventsService. The
 * path hash is checked by the @Hash constraint through class-level @Validated. The
 * TransactionEventsQuery argument has no annotation, so Spring binds it from the request's query
 * parameters.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.api.queries.TransactionEventsQuery
import io.blk.quorum.explorer.model.EventsModel
import io.blk.quorum.explorer.service.EventsService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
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
@RequestMapping(method = [RequestMethod.GET], value = ["/transactions"])
class TransactionEventsController(
        private val service: EventsService
) {
    @ApiOperation("Retrieve all events for this transaction.")
    @RequestMapping(path = ["{transactionHash}/events"])
    fun getTransactionEvents(@Hash(HashType.TRANSACTION)
                             @ApiParam("The transaction hash identifying the transaction that contains the events.")
                             @PathVariable("transactionHash") transactionHash: String,
                             query: TransactionEventsQuery): Response<EventsModel> {
        // The hash and the bound query go to the service unchanged, and whatever it returns is
        // wrapped under the label "events in transaction".
        return Response(
                type = "events in transaction",
                result = service.findTransactionEvents(transactionHash, query)
        )
    }
}
