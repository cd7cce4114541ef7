package io.blk.quorum.explorer.jobs

import com.google.common.base.Stopwatch
import com.newrelic.api.agent.Trace
import com.daldenix.epirus.explorer.db.repository.block.BlockRepository
import com.daldenix.epirus.explorer.db.repository.settings.SettingsRepository
import io.blk.quorum.explorer.ingestor.IngestionService
import mu.KLogging
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Component
import org.web3j.protocol.core.methods.response.EthSyncing
import org.web3j.quorum.Quorum
import java.util.concurrent.TimeUnit

@Component
class IngestHistoricalBlocksJob(
    val quorum: Quorum,
    val ingestionService: IngestionService,
    val settingsRepository: SettingsRepository,
    val blockRepository: BlockRepository
) {
    /**
     * Starting size only; ingestRange grows or shrinks it after each batch.
     */
    private var batchSize = 1000L

    companion object : KLogging()

    @Scheduled(fixedDelayString = "\${daldenix.jobs.historical-blocks-delay}", initialDelayString = "\${daldenix.jobs.historical-blocks-delay}")
    @Trace(dispatcher = true)
    fun run() {
        if (settingsRepository.isHistoricalIngestionEnabled()) {
            val response: EthSyncing = quorum.ethSyncing().send()

            // Nothing is ingested while the node reports syncing; the setting stays enabled, so a
            // later run tries again.
            if (!response.isSyncing) {
                val blocksToCheck = fetchNextBlockNumbers()

                if (allHistoricalBlocksHaveBeenIngested(blocksToCheck)) {
                    settingsRepository.setHistoricalIngestionEnabled(false)
                } else {
                    ingestRange(blocksToCheck)

                    // Moved forward only after ingestRange returns; if it throws, the next run
                    // restarts from the same block.
                    settingsRepository.setIngestionHistoryFromBlock(blocksToCheck.last + 1)
                }
                return
            }
        }
        logger.debug { "historical jobs finished" }
    }

    private fun allHistoricalBlocksHaveBeenIngested(blocksToIngest: LongRange): Boolean {
        val ingestToBlockNumber = settingsRepository.getIngestionHistoryToBlock()

        // The first check records the current head as the end of the historical range and never
        // reports completion on that run.
        return if (ingestToBlockNumber != null) {
            blocksToIngest.first > ingestToBlockNumber
        } else {
            val response = quorum.ethBlockNumber().send()
            val blockNumber = response.blockNumber.longValueExact()
            settingsRepository.setIngestionHistoryToBlock(blockNumber)
            false
        }
    }

    fun fetchNextBlockNumbers(): LongRange {
        val ingestFromBlockNumber = settingsRepository.getIngestionHistoryFromBlock()
        // A negative stored start is treated as block 0.
        val from = if (ingestFromBlockNumber < 0) 0L else ingestFromBlockNumber
        // Blocks past the recorded head may not exist on the node yet, so the range stops there.
        val to = minOf(from.plus(batchSize), (settingsRepository.getIngestionHistoryToBlock() ?: from) + 1)

        // until excludes the end, so the range holds at most batchSize blocks, e.g. from 2000 with
        // batchSize 1000 gives 2000..2999.
        return (from until to)
    }

    private fun ingestRange(blockRange: LongRange) {
        val stopwatch = Stopwatch.createStarted()
        try {
            logger.info("Ingesting Historical Blocks from: ${blockRange.first}..${blockRange.last} (${blockRange.count()})")

            ingestionService.ingest(blockRange.toList())
        } catch (ex: Exception) {
            /*
            if an exception fails then we should
            process less blocks in the next batchSize
            to aid in trying to successfully get all transactions
             */
            batchSize = maxOf(batchSize - 60, 10)
            throw ex
        }
        val elapsedSeconds = stopwatch.elapsed(TimeUnit.SECONDS)
        // Adds 60 minus the elapsed seconds, e.g. a 20 s batch adds 40 and a 90 s batch removes
        // 30.
        batchSize += 60L - elapsedSeconds
        // slow batches shrink the batch size; keep it from dropping below zero
        if (batchSize < 0) {
            batchSize = 10
        }
    }
}
