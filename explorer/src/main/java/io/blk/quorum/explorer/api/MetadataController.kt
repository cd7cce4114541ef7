/*
 * Exposes metadata under /metadata: upload, list, fetch and delete by swarm hash, and list the
 * contracts tied to a hash. Upload and list throw AccessDeniedException when the configuration
 * marks the free version, while fetch, delete and contract lookup are not gated. An upload is
 * stored through MetadataService, which returns its swarm hash. Ingestion of that hash then starts
 * on another thread, and the stored record is read back and returned without waiting. A record
 * that cannot be found becomes an ApiException with status 404.
 */
package io.blk.quorum.explorer.api

import io.blk.quorum.explorer.api.queries.FindContractsQuery
import io.blk.quorum.explorer.api.queries.FindMetadataQuery
import io.blk.quorum.explorer.config.IngestorConfiguration
import io.blk.quorum.explorer.ingestor.SwarmHashIngestionService
import io.blk.quorum.explorer.model.LatestContractModel
import io.blk.quorum.explorer.model.ListMetadataModel
import io.blk.quorum.explorer.model.MetadataModel
import io.blk.quorum.explorer.service.ContractService
import io.blk.quorum.explorer.service.MetadataService
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiParam
import java.util.concurrent.CompletableFuture
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.AccessDeniedException
import org.springframework.validation.annotation.Validated
import org.springframework.web.bind.annotation.CrossOrigin
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RequestPart
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartFile

@Validated
@RestController
@CrossOrigin(maxAge = 3600)
@RequestMapping("/metadata")
class MetadataController(
        private val service: MetadataService,
        private val contractService: ContractService,
        private val swarmHashIngestionService: SwarmHashIngestionService,
        private val config: IngestorConfiguration
) {

    /**
     * Only requests whose content-type is multipart are routed to this handler.
     */
    @PostMapping(
            headers = ["content-type=multipart/*"]
    )
    fun uploadMetadata(@RequestPart("file")
                       file: MultipartFile): MetadataModel {
        if (config.isFreeVersion) {
            throw AccessDeniedException("Not available in free version")
        }

        // The whole upload is read into memory before it is stored.
        val swarmHash = service.uploadMetadataFile(file.bytes)
        // Ingest the uploaded metadata in the background
        CompletableFuture.runAsync {
            swarmHashIngestionService.ingestSwarmHash(swarmHash)
        }

        // The record is read right after storing, whether or not the background ingestion has run
        // yet.
        return service.get(swarmHash).orElseThrow { ApiException("This ${Response.getType(MetadataModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }
    }

    @ApiOperation("list metadata.")
    @RequestMapping(method = [RequestMethod.GET])
    fun findMetadata(
            query: FindMetadataQuery): ListMetadataModel {
        if (config.isFreeVersion) {
            throw AccessDeniedException("Not available in free version")
        }
        return service.findMetadatas(query)
    }

    @ApiOperation("Retrieve metadata.")
    @RequestMapping(method = [RequestMethod.GET], path = ["/{swarmHash}"])
    fun getMetadata(@ApiParam("The swarm hash of the metadata.")
                    @PathVariable("swarmHash") swarmHash: String): MetadataModel {
        return service.get(swarmHash).orElseThrow { ApiException("This ${Response.getType(MetadataModel::class.java)} does not exist", status = HttpStatus.NOT_FOUND) }
    }

    @ApiOperation("Delete metadata.")
    @RequestMapping(method = [RequestMethod.DELETE], path = ["/{swarmHash}"])
    fun deleteMetadata(@ApiParam("The swarm hash of the metadata.")
                       @PathVariable("swarmHash") swarmHash: String): ResponseEntity<Void>  {
        // 204 is returned once this call completes without throwing.
        service.delete(swarmHash)
        return ResponseEntity.noContent().build()
    }

    @ApiOperation("list contracts by swarmhash")
    @RequestMapping(method = [RequestMethod.GET], path = ["/{swarmHash}/contracts"])
    fun findContractsBySwarmHash(
            @ApiParam("The swarm hash of the metadata.")
            @PathVariable("swarmHash") swarmHash: String,
            query: FindContractsQuery): LatestContractModel {

        return contractService.findContractsBySwarmHash(swarmHash, query)
    }

}
