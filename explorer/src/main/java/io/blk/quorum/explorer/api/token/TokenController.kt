/*
 * Serves single-token and token-list lookups under /tokens by calling TokenService and wrapping
 * the results in Response. Both handlers first check IngestorConfiguration and throw
 * AccessDeniedException when the free version is set, before the service is called. The address
 * path variable must pass the hash and checksum-address constraints, and the class-level
 * @Validated makes Spring enforce them.
 */
package io.blk.quorum.explorer.api.token

import io.blk.quorum.explorer.api.ApiException
import io.blk.quorum.explorer.api.Response
import io.blk.quorum.explorer.api.queries.FindTokensQuery
import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.model.ListTokenModel
import io.blk.quorum.explorer.model.TokenModel
import io.blk.quorum.explorer.service.TokenService
import io.blk.quorum.explorer.util.HashType
import io.blk.quorum.explorer.validation.Hash
import io.blk.quorum.explorer.validation.IsChecksumAddress
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.http.HttpStatus
import org.springframework.security.access.AccessDeniedException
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
class TokenController(
        private val service: TokenService,
        private val config: IngestorConfiguration
    ){

    @RequestMapping(path = arrayOf("{addressHash}"))
    @ApiOperation(
            value = "Retrieve a token by its address hash.")
    fun getToken(@Hash(HashType.ADDRESS) @IsChecksumAddress
                   @ApiParam(value = "The address hash identifying the contract.")
                   @PathVariable(value = "addressHash") addressHash: String): Response<TokenModel> {
        // This check runs before the lookup, so free-version requests never reach the service.
        if (config.isFreeVersion)
            throw AccessDeniedException("Not available in free version")
        // An empty Optional from the service becomes an ApiException with HTTP 404. Otherwise the
        // address becomes the response id and the type name comes from TokenModel.
        return service.get(addressHash).map { Response(addressHash, Response.getType(TokenModel::class.java), it) }
                .orElseThrow { ApiException("This ${Response.getType(TokenModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }
    }

    @ApiOperation(
        value = "Retrieve token contracts.")
    @RequestMapping(method = arrayOf(RequestMethod.GET))
    fun findTokens(query: FindTokensQuery): Response<ListTokenModel> {
        if (config.isFreeVersion)
            throw AccessDeniedException("Not available in free version")
        // No single id applies to a list, so the id is null and a fixed description is used.
        return Response(null, "latest tokens", service.findTokens(query))
    }

}
