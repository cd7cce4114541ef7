/*
 * A separate node process is started for the class, and the tests wait for both its port and its
 * socket. Each test builds the program's client, transaction manager and health indicator for one
 * endpoint, HTTP with credentials in the URL or a Unix socket path, and checks the answers the
 * node gives.
 */
package io.blk.quorum.explorer.config

import io.blk.quorum.explorer.health.NodeHealthIndicator
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.web3j.quorum.tx.ClientTransactionManager
import java.io.File
import java.net.Socket

/**
 * The node connection as the program builds it, against a node stand-in of its own that demands
 * HTTP basic credentials and also serves a Unix socket.
 */
class NodeConnectionTest {
    companion object {
        /**
         * The process id in the name keeps concurrent runs off each other's socket.
         */
        private val socket = File(System.getProperty("java.io.tmpdir"), "node-${ProcessHandle.current().pid()}.ipc")
        private lateinit var node: Process

        @BeforeClass
        @JvmStatic
        fun startNode() {
            node = ProcessBuilder("node", "../stubs/node/node.js").inheritIO().apply {
                // The password holds a colon, so the endpoint's user info must be split at its
                // first colon.
                environment() += mapOf("NODE_PORT" to "22201", "NODE_USER" to "explorer", "NODE_PASSWORD" to "se:cret", "NODE_IPC" to socket.path)
            }.start()
            // Waits up to 60 times 500 ms, 30 s, for both the socket file and the TCP port, and
            // goes on regardless after that.
            repeat(60) {
                if (socket.exists() && runCatching { Socket("127.0.0.1", 22201).close() }.isSuccess) return
                Thread.sleep(500)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopNode() = node.destroy()
    }

    private fun assertNodeUp(endpoint: String) {
        // osName is fixed so the socket case doesn't depend on the machine running the tests.
        val config = EthereumClientConfiguration().apply { nodeEndpoint = endpoint; osName = "Linux" }
        val quorum = config.quorum()
        val manager = config.transactionManager(quorum) as ClientTransactionManager
        assertEquals("0x90f8bf6a479f320ead074411a4b0e7944ea8c9c1", manager.fromAddress)
        val health = NodeHealthIndicator(quorum, config).health()
        assertEquals("UP", health.status.code)
        assertEquals("Ganache/v7.9.2/EthereumJS TestRPC/v7.9.2/ethereum-js", health.details["version"])
    }

    @Test
    fun `credentials in the endpoint answer the node's basic challenge`() = assertNodeUp("http://explorer:se:cret@127.0.0.1:22201")

    @Test
    fun `an endpoint that is not http is a Unix socket path`() = assertNodeUp(socket.path)
}
