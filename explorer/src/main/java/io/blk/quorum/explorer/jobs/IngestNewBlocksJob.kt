/*
 * Polls the node for its head block number on a schedule and ingests any blocks not yet stored,
 * starting one past the newest block in the repository. Each run caps the range at 100 blocks and
 * hands it to the ingestion service, which logs and rethrows any failure. The companion flag keeps
 * "Head is at latest" to one log line until new blocks are ingested again.
 */
package io.blk.quorum.explorer.jobs

import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import io.blk.quorum.explorer.ingestor.IngestionService
import mu.KLogging
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Component
import org.web3j.protocol.Web3j

@Component
class IngestNewBlocksJob(
    val quorum: Web3j,
    val ingestionService: IngestionService,
    val blockRepository: BlockRepository
) {
    companion object : KLogging() {
        // set once "Head is at latest" has been logged, so it is not repeated every run
        var headIsAtLatestLogged = false
    }

    @Scheduled(fixedDelayString = "\${daldenix.jobs.new-blocks-delay}", initialDelayString = "\${daldenix.jobs.new-blocks-delay}")
    @Trace(dispatcher = true)
    fun run() {

        val response = quorum.ethBlockNumber().send()

        var to = response.blockNumber.longValueExact()
        val from = getFromBlock()

        // Caps the batch at 100 blocks, e.g. from 500 with head 900 gives to = 599.
        if ((to - from) >= 100) {
            to = (from + 100) - 1
        }

        if (blockRangeIsMissing(from, to)) {
            logger.info("Ingesting New Blocks from: $from..$to (${(from until (to + 1)).count()})")
            ingest(LongRange(from, to).toList())
            headIsAtLatestLogged = false
        } else if (singleBlockIsMissing(from, to)) {
            logger.info("Ingesting New Block: $to")
            ingest(listOf(to))
            headIsAtLatestLogged = false
        } else if (!headIsAtLatestLogged) {
            logger.info("Head is at latest")
            headIsAtLatestLogged = true
        }
    }

    private fun getFromBlock(): Long {
        return blockRepository.getMostRecentBlockNumber() + 1
    }

    /**
     * Only reached when from equals to, since from < to is handled first; to > 0 keeps block 0 out
     * of this branch.
     */
    private fun singleBlockIsMissing(from: Long, to: Long): Boolean {
        return from <= to && to > 0
    }

    private fun blockRangeIsMissing(from: Long, to: Long): Boolean {
        return from < to
    }

    @Trace
    private fun ingest(blocks: List<Long>) {
        logger.info("Ingesting Block: $blocks")
        try {
            ingestionService.ingest(blocks)
            logger.info("Ingesting Block: $blocks Finished")
        } catch (e: Exception) {
            logger.error(e) { "error ingesting $blocks" }
            // Rethrown so the scheduled run fails; the next run retries from the same stored
            // block.
            throw e
        }
    }
}
