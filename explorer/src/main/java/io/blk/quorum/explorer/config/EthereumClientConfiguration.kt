/*
 * Builds the Quorum client and a transaction manager for it from the daldenix.ethereum properties.
 * The endpoint string picks the transport. A value starting with http uses HTTP, a blank value
 * uses a default HTTP service, and anything else uses IPC, Windows or Unix depending on the
 * os.name property.
 */
package io.blk.quorum.explorer.config

import javax.inject.Inject
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.web3j.protocol.http.BasicHttpService
import org.web3j.protocol.http.HttpService
import org.web3j.protocol.ipc.UnixIpcService
import org.web3j.protocol.ipc.WindowsIpcService
import org.web3j.quorum.Quorum
import org.web3j.quorum.tx.ClientTransactionManager
import org.web3j.tx.TransactionManager

@Configuration
@ConfigurationProperties("daldenix.ethereum")
class EthereumClientConfiguration {

    @Value("\${os.name}")
    lateinit var osName: String
    lateinit var nodeEndpoint: String

    @Bean
    fun quorum(): Quorum {
        // The checks run in order, so the http prefix wins first and the blank case comes second;
        // for example "/tmp/node.ipc" on Linux falls through to UnixIpcService.
        val web3jService = when {
            isHttp() -> BasicHttpService(nodeEndpoint, false)
            isDefaultNode() -> HttpService()
            isWindowsIpc() -> WindowsIpcService(nodeEndpoint)
            else -> UnixIpcService(nodeEndpoint)
        }
        return Quorum.build(web3jService)
    }

    @Bean
    @Inject
    fun transactionManager(quorum: Quorum): TransactionManager {
        // Use the first account of the node, falling back to its coinbase
        val fromAddress = quorum.ethAccounts().send()
            .accounts
            .firstOrNull() ?: quorum.ethCoinbase().send()
            .address
        return ClientTransactionManager(quorum, fromAddress, null, emptyList())
    }

    private fun isDefaultNode() = nodeEndpoint.isBlank()

    /**
     * The check ignores case, and https URLs also start with http, so both take the HTTP branch.
     */
    private fun isHttp() = nodeEndpoint.toLowerCase().startsWith("http")

    private fun isWindowsIpc() = osName.toLowerCase().startsWith("win")
}
