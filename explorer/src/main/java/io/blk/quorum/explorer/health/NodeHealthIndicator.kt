/*
 * Reports the Quorum node's health to Actuator by recording its client version and configured
 * endpoint, then asking whether it is syncing. A node that is not syncing is UP; otherwise the
 * status is SYNCING with the current and highest block numbers. Connection refusals and socket
 * timeouts mark it DOWN with the exception.
 */
package io.blk.quorum.explorer.health

import io.blk.quorum.explorer.config.EthereumClientConfiguration
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.springframework.boot.actuate.health.AbstractHealthIndicator
import org.springframework.boot.actuate.health.Health
import org.springframework.stereotype.Component
import org.web3j.protocol.core.methods.response.EthSyncing
import org.web3j.quorum.Quorum

@Component
class NodeHealthIndicator(var quorum: Quorum, val nodeConfiguration: EthereumClientConfiguration) : AbstractHealthIndicator() {

    override fun doHealthCheck(builder: Health.Builder) {
        try {
            val response = quorum.web3ClientVersion().send()
            val version = response.web3ClientVersion
            builder.withDetail("version", version)
            builder.withDetail("nodeEndpoint", nodeConfiguration.nodeEndpoint)

            // Runs only after the version request succeeds, so a failure there skips the sync
            // check.
            val syncing = quorum.ethSyncing().send()
            if (!syncing.isSyncing) {
                builder.up()
            } else {
                builder.status("SYNCING")
                syncing.apply {
                    val result = result
                    // The result is read as EthSyncing.Syncing only on this branch, where the node
                    // reports syncing; the cast also smart-casts result, which lets the next line
                    // read highestBlock without casting again.
                    builder.withDetail("current", (result as EthSyncing.Syncing).currentBlock)
                    builder.withDetail("highest", result.highestBlock)
                }
            }
        } catch (e: ConnectException) {
            builder.down().withException(e)
        } catch (e: SocketTimeoutException) {
            builder.down().withException(e)
        }
    }
}
