/*
 * Exposes read endpoints under /contracts for one contract by address, the contract count, a
 * filtered list and a contract's label. Contract data comes from ContractService and labels come
 * from ContractNameService. Each address path variable must pass the Hash and IsChecksumAddress
 * checks, which Validated applies before any service is reached. Most results are wrapped in a
 * Response with a type label, and a missing contract ends in an ApiException carrying 404.
 */
package io.blk.quorum.explorer.api.contract

import io.blk.quorum.explorer.api.ApiException
import io.blk.quorum.explorer.api.Response
import io.blk.quorum.explorer.api.queries.FindContractsQuery
import io.blk.quorum.explorer.model.ContractModel
import io.blk.quorum.explorer.model.LatestContractModel
import io.blk.quorum.explorer.service.ContractNameService
import io.blk.quorum.explorer.service.ContractService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.blk.quorum.explorer.validation.IsChecksumAddress
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.http.HttpStatus
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RestController

@RestController
@Validated
@RequestMapping(value = ["/contracts"], method = [RequestMethod.GET])
@CrossOrigin(maxAge = 3600)
class ContractController(
        private val service: ContractService,
        private val contractNameService: ContractNameService
) {
    
    /**
     * Neither service is called unless the address passes both constraints, because a failing
     * value is rejected during method validation.
     */
    @ApiOperation(value = "Retrieve a contract by its address hash.")
    @RequestMapping(path = ["{addressHash}"])
    fun getContract(@Hash(HashType.ADDRESS)
                    @IsChecksumAddress
                    @PathVariable("addressHash")
                    @ApiParam(value = "The address hash identifying the contract.") addressHash: String): Response<ContractModel> {

        // An unknown address throws ApiException with 404, unlike accounts, which fall back to an
        // empty model.
        return service.get(addressHash)
                .map {
                    // Unlike the other endpoints in this class, this one passes the address as the
                    // first positional argument, so the address is set on the response. The type
                    // label from Response.getType is the same one reused in the 404 message.
                    Response(
                            addressHash,
                            Response.getType(ContractModel::class.java),
                            it
                    )
                }.orElseThrow { ApiException("This ${Response.getType(ContractModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }
    }

    /**
     * Spring ranks the literal segment "count" above the {addressHash} pattern, so this request
     * never reaches address validation.
     */
    @ApiOperation(value = "Count the number of contracts.")
    @GetMapping("count")
    fun getContractCount(): Response<Long> {
        // The count is passed through as a Long, with no address and no query input.
        return Response(
                type = "contracts count",
                result = service.getContractsCount()
        )
    }

    /**
     * With no path of its own, this serves GET /contracts. Filters bind from query parameters into
     * FindContractsQuery.
     */
    @ApiOperation(value = "Retrieve contracts.")
    @RequestMapping(method = [RequestMethod.GET])
    fun findContracts(query: FindContractsQuery): Response<LatestContractModel> {
        // The query object goes to the service unchanged, and the service applies whatever
        // filtering the query carries.
        return Response(
                type = "latest contracts",
                result = service.findContracts(query)
        )
    }

    /**
     * Returns the bare label without the Response envelope the other endpoints here use.
     */
    @ApiOperation(value = "Retrieve contract name by calling name() function.")
    @RequestMapping(path = ["{addressHash}/name"])
    fun getContractLabel(@Hash(HashType.ADDRESS)
                         @IsChecksumAddress
                         @PathVariable("addressHash")
                         @ApiParam(value = "The address hash identifying the contract.") addressHash: String): String? {
        // Whatever get() yields is returned as the body as it stands. The nullable String return
        // type lets a null label pass through to the response.
        return contractNameService.getContractLabel(addressHash).get()
    }
}
