/*
 * On a fixed delay, picks one random block number from 0 up to the node's current head and passes
 * it to the block validation service. It skips the whole run while historical ingestion is still
 * enabled in settings.
 */
package io.blk.quorum.explorer.jobs

import com.daldenix.epirus.explorer.db.repository.settings.SettingsRepository
import io.blk.quorum.explorer.service.BlockValidationService
import mu.KLogging
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Component
import org.web3j.quorum.Quorum
import kotlin.random.Random

@Component
class CompromisedBlockJob(
    private val blockValidationService: BlockValidationService,
    private val quorum: Quorum,
    private val settingsRepository: SettingsRepository
) {
    companion object : KLogging()

    /**
     * The same property sets both the first delay and the wait after each run ends, so runs never
     * overlap.
     */
    @Scheduled(fixedDelayString = "\${daldenix.jobs.compromised-block-delay}", initialDelayString = "\${daldenix.jobs.compromised-block-delay}")
    fun run() {
        /**
         * A skipped run does nothing until the next delay, when the setting is checked again.
         */
        if (settingsRepository.isHistoricalIngestionEnabled()) {
            logger.debug { "Historical ingestion still running" }
            return
        }

        val response = quorum.ethBlockNumber().send()
        val highestBlock = response.blockNumber.toLong()
        /**
         * nextLong's bound is exclusive, so adding 1 lets any block from 0 up to and including the
         * current head be picked.
         */
        val blockNumberToCheck = Random.nextLong(highestBlock + 1)

        blockValidationService.validateBlock(blockNumberToCheck)
    }
}
