/*
 * The object's initializers run top to bottom on first use, so each send happens once per JVM in
 * the order written. Later values depend on earlier ones: token and notes take their addresses
 * from receipts, and transferFrom needs the allowance that approve gives carol. head is read last,
 * after every send, and StandInTest locks on this object while it ingests blocks until it reaches
 * head.
 */
package io.blk.quorum.explorer

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.Request
import org.web3j.protocol.core.methods.response.EthSendTransaction
import org.web3j.protocol.core.methods.response.TransactionReceipt
import org.web3j.protocol.http.HttpService

/**
 * The chain the tests read, sent once to the node stand-in: an ether transfer, an ERC20 token
 * with transfer, approve and transferFrom, the Notes contract with a public and a private call.
 */
object Chain {
    val contracts = jacksonObjectMapper().readTree(Chain::class.java.getResource("/contracts.json"))!!
    private val node = HttpService("http://127.0.0.1:22000")
    val web3: Web3j = Web3j.build(node)
    private val accounts = web3.ethAccounts().send().accounts
    val alice: String = accounts[0]
    val bob: String = accounts[1]
    val carol: String = accounts[2]

    /**
     * Left-pads to one 32-byte ABI word; for an address, the 40 hex digits get 24 leading zeros.
     */
    fun word(hex: String) = hex.removePrefix("0x").padStart(64, '0')
    /**
     * For example, 1234 becomes 4d2, which is then padded with 61 leading zeros.
     */
    fun word(number: Long) = word(number.toString(16))
    /**
     * A dynamic argument in ABI layout: an offset of 64 bytes (past the two head words), a length
     * of 5 bytes, then those bytes right-padded to a full word.
     */
    private val hello = word(64) + word(5) + "68656c6c6f".padEnd(64, '0')
    val noteNine = "0x2a0fb660" + word(9) + hello

    fun send(vararg fields: Pair<String, Any>): String {
        // Later pairs win in a map sum, so a "from" field replaces alice.
        val transaction = mapOf("from" to alice, "gas" to "0x4c4b40") + fields
        val sent = Request("eth_sendTransaction", listOf(transaction), node, EthSendTransaction::class.java).send()
        return sent.transactionHash ?: throw IllegalStateException(sent.error.message)
    }

    /**
     * get() throws when the node has no receipt yet, so this relies on the transaction being mined
     * by the time it is asked for.
     */
    fun receipt(hash: String): TransactionReceipt = web3.ethGetTransactionReceipt(hash).send().transactionReceipt.get()

    val etherTransfer = send("to" to bob, "value" to "0xde0b6b3a7640000")
    val token: String = receipt(send("data" to "0x" + contracts["Token"]["bytecode"].textValue() + word(100000))).contractAddress
    val tokenTransfer = send("to" to token, "data" to "0xa9059cbb" + word(bob) + word(1234))
    val approve = send("to" to token, "data" to "0x095ea7b3" + word(carol) + word(500))
    val transferFrom = send("from" to carol, "to" to token, "data" to "0x23b872dd" + word(alice) + word(carol) + word(300))
    val notesCreation = send("data" to "0x" + contracts["Notes"]["bytecode"].textValue())
    val notes: String = receipt(notesCreation).contractAddress
    val note = send("to" to notes, "data" to "0x2a0fb660" + word(7) + hello)
    val privateNote = send("to" to notes, "data" to noteNine, "privateFor" to listOf("QfeDAys9MPDs2XHExtc84jKGHxZg/aj52DTh0vtA3Xc="))
    val head = web3.ethBlockNumber().send().blockNumber.toLong()
}
