/*
 * Contract for consumers that receive a whole IngestionBatch in one call.
 */
package io.blk.quorum.explorer.ingestor

interface IngestionBatchHandler {

    fun ingest(ingestionBatch: IngestionBatch)

}
