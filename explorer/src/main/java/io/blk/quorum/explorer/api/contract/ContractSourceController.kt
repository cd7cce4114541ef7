/*
 * Stores and fetches contract source text under /contracts/source, handing both operations to
 * ContractSourceService. Failure results from the service are turned into ApiException with a
 * matching HTTP status. Upload is a POST whose raw request body is the source text. Retrieval is a
 * GET keyed by a hash in the path. Each endpoint names its own HTTP method because the class
 * mapping fixes none.
 */
package io.blk.quorum.explorer.api.contract

import io.blk.quorum.explorer.api.ApiException
import io.blk.quorum.explorer.api.Response
import io.blk.quorum.explorer.service.ContractSourceService
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RestController

@RestController
@Validated
@RequestMapping("/contracts")
@CrossOrigin(maxAge = 3600)
class ContractSourceController(private val contractSourceService: ContractSourceService) {

    @ApiOperation(value = "Upload contract source.")
    @RequestMapping(method = [RequestMethod.POST], path = ["/source"])
    fun uploadSource(@RequestBody @ApiParam(value = "The contract source to upload.") source: String): ResponseEntity<Any> {
        val uploaded = contractSourceService.uploadSource(source)
        // A true result is echoed back as the body with status 200. A false one becomes a 400
        // ApiException, so callers never receive a body of false.
        return if (uploaded)
            ResponseEntity(uploaded, HttpStatus.OK)
        else
            throw ApiException("This source file was couldn't be uploaded, Please try again", status = HttpStatus.BAD_REQUEST)
    }

    @ApiOperation(value = "Retrieve source.")
    @RequestMapping(method = [RequestMethod.GET], path = ["/source/{keccak256Hash}"])
    fun findSource(@PathVariable("keccak256Hash") @ApiParam(value = "The hash of the source.") keccak256Hash: String): Response<String> {
        val source = contractSourceService.findSource(keccak256Hash)

        // A null from the service means no source is stored for that hash and becomes a 404. The
        // first Response argument is omitted here, so it takes its default.
        return if (source != null)
            Response(type = "Source", result = source)
        else
            throw ApiException("This source cannot be found", status = HttpStatus.NOT_FOUND)
    }
}
