/*
 * Exposes a token's events and its event-name filters under /tokens/{addressHash}, passing the
 * validated address to EventsService. Only GET is mapped, and it is set at class level.
 * Cross-origin preflight responses may be cached for 3600 seconds. The events handler wraps its
 * result in Response, while the filters handler returns the model unwrapped.
 */
package io.blk.quorum.explorer.api.token

import io.blk.quorum.explorer.api.Response
import io.blk.quorum.explorer.api.queries.TransactionEventsQuery
import io.blk.quorum.explorer.model.EventFiltersModel
import io.blk.quorum.explorer.model.EventsModel
import io.blk.quorum.explorer.service.EventsService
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
class TokenEventsController(
        private val service: EventsService
){

    @RequestMapping(path = arrayOf("{addressHash}/events"))
    @ApiOperation(
            value = "Retrieve all token events using token address.")
    fun getTokenEvents(
        @Hash(HashType.ADDRESS) @IsChecksumAddress
        @ApiParam(value = "The address hash identifying the token.")
        @PathVariable(value = "addressHash") addressHash: String,
        query: TransactionEventsQuery
    ): Response<EventsModel> {
        // Request parameters bind into TransactionEventsQuery. The response carries a null id and
        // a fixed description, and the address only selects which events are returned.
        return Response(null, "token events", service.findTokenEvents(addressHash, query))
    }

    @RequestMapping(path = arrayOf("{addressHash}/events/filters"))
    @ApiOperation(
            value = "Retrieve all eventNames to filter on.")
    fun getTokenEventsFilters(
        @Hash(HashType.ADDRESS) @IsChecksumAddress
        @ApiParam(value = "The address hash identifying the token.")
        @PathVariable(value = "addressHash") addressHash: String): EventFiltersModel {
        // No Response wrapper is added, so clients get the EventFiltersModel as the body directly.
        return service.findEventsFilters(addressHash)
    }

}
