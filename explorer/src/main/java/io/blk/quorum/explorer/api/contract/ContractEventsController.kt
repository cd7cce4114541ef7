/*
 * Serves a contract's events and the event names available for filtering, both from EventsService
 * under GET /contracts/{addressHash}/. Each address must pass Hash and IsChecksumAddress, which
 * Validated enforces before EventsService is called. The events come back in a Response labelled
 * "contract events", while the filter list is returned unwrapped.
 */
package io.blk.quorum.explorer.api.contract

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

/**
 * This class shares the /contracts prefix with ContractController. The two sets of routes coexist
 * because their paths differ after the address segment.
 */
@RestController
@Validated
@RequestMapping(value = ["/contracts"], method = [RequestMethod.GET])
@CrossOrigin(maxAge = 3600)
class ContractEventsController(private val service: EventsService) {

    /**
     * Serves the events themselves. The longer literal path "events/filters" is matched
     * separately, and both routes run the address checks.
     */
    @ApiOperation(value = "Retrieve all events for this contract.")
    @RequestMapping(path = ["{addressHash}/events"])
    fun getContractEvents(
            @Hash(HashType.ADDRESS) @IsChecksumAddress
            @PathVariable("addressHash")
            @ApiParam(value = "The address hash identifying the contract.") addressHash: String,
            query: TransactionEventsQuery): Response<EventsModel> {

        // Query parameters bind into TransactionEventsQuery and go to the service together with
        // the unchanged address. No address is set on the Response.
        return Response(type = "contract events", result = service.findContractEvents(addressHash, query))
    }

    /**
     * Returns EventFiltersModel directly rather than wrapped in Response like the events endpoint.
     */
    @ApiOperation(value = "Retrieve all eventNames to filter on.")
    @RequestMapping(path = ["{addressHash}/events/filters"])
    fun getContractEventFilters(@Hash(HashType.ADDRESS) @IsChecksumAddress @PathVariable("addressHash") @ApiParam(value = "The address hash identifying the contract.") addressHash: String): EventFiltersModel {
        // Only the address is sent, because this route binds no query parameters.
        return service.findEventsFilters(addressHash)
    }
}
