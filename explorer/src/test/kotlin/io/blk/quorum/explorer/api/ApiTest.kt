/*
 * The REST API is exercised end to end through MockMvc over the chain that Chain sent, after
 * StandInTest has ingested it. Small helpers do the reading: call checks the status, json parses a
 * GET answer, at reads one typed value and hashes lists transaction hashes. Expected values are
 * traced from what Chain sent, such as the order of its sends and token amounts before and after
 * scaling by decimals. Tests that add labels, metadata or sources delete them again or make them
 * unique.
 */
package io.blk.quorum.explorer.api

import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath
import io.blk.quorum.explorer.Chain
import io.blk.quorum.explorer.StandInTest
import io.blk.quorum.explorer.util.Contract
import io.blk.quorum.explorer.util.toChecksumAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.springframework.http.MediaType
import org.springframework.mock.web.MockMultipartFile
import org.springframework.test.web.servlet.RequestBuilder
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put
import org.web3j.crypto.Hash
import org.web3j.protocol.core.DefaultBlockParameterName
import java.math.BigDecimal

class ApiTest : StandInTest() {

    /**
     * The response body is the assertion's message, so a wrong status shows what the API answered.
     */
    private fun call(request: RequestBuilder, status: Int = 200): String =
        mvc.perform(request).andReturn().response.also { assertEquals(it.contentAsString, status, it.status) }.contentAsString

    private fun json(url: String, status: Int = 200): DocumentContext = JsonPath.parse(call(get(url), status))

    /**
     * Reified so the target class comes from the type argument, as in at<Int>(...).
     */
    private inline fun <reified T> DocumentContext.at(path: String): T = read(path, T::class.java)

    /**
     * Most listings are paged under result.data; callers pass another path for answers shaped
     * otherwise.
     */
    private fun hashes(url: String, path: String = "$.result.data[*].hash"): List<String> = json(url).read(path)

    /**
     * A getter, so the receipt is fetched again on each use.
     */
    private val tokenTransferBlock get() = Chain.receipt(Chain.tokenTransfer).blockHash

    @Test
    fun `blocks are listed, filtered, counted, found and checked`() {
        // Both bounds are strict, so 1 and 5 fall out and the ascending sort gives 2, 3, 4.
        val blocks = json("/blocks?filter=number lt 5 and number gt 1&sort=number&direction=ASC")
        assertEquals(listOf(2, 3, 4), blocks.read<List<Int>>("$.result.data[*].number"))
        assertEquals(0, json("/blocks?filter=timestampISO ge 2999-01-01T00:00:00Z").at<Int>("$.result.paging.totalElements"))
        val count = json("/blocks/count").at<Int>("$.result")
        // Equal totals mean every stored block has a timestamp on or after 2000.
        assertEquals(count, json("/blocks?filter=timestampISO ge 2000-01-01T00:00:00Z").at<Int>("$.result.paging.totalElements"))
        // The token transfer is the third transaction Chain sends, after the ether transfer and
        // the token creation.
        assertEquals(3, json("/blocks/$tokenTransferBlock").at<Int>("$.result.number"))
        assertEquals(listOf(Chain.tokenTransfer), hashes("/blocks/$tokenTransferBlock/transactions"))
        val etherBlock = Chain.receipt(Chain.etherTransfer).blockHash
        assertEquals(etherBlock, JsonPath.parse(call(put("/blocks/$etherBlock/check-integrity"))).at<String>("$.result.hash"))
        // Ingesting by number 1 answers with the block of the ether transfer, the first
        // transaction Chain sent.
        assertEquals(etherBlock, JsonPath.parse(call(put("/blocks/1/ingest"))).at<String>("$.result.hash"))
        assertEquals("This block does not exist", JsonPath.parse(call(put("/blocks/99999/ingest"), 404)).at<String>("$.message"))
    }

    @Test
    fun `transactions are listed, counted and shown with their function, events and payload`() {
        assertEquals(2, hashes("/transactions?size=2").size)
        assertEquals(listOf(Chain.tokenTransfer), hashes("/transactions?blockHash=$tokenTransferBlock"))
        assertEquals(1, json("/transactions/count?block=$tokenTransferBlock").at<Int>("$.result"))
        val carol = hashes("/transactions?address=${Chain.carol}")
        assertEquals(carol.size, json("/transactions/count?address=${Chain.carol}").at<Int>("$.result"))
        // The address filter matches sender and recipient: carol sent transferFrom, while approve
        // names her only inside its calldata.
        assertTrue(Chain.transferFrom in carol && Chain.approve !in carol)
        // At least, not exactly, 8: Chain sends 8 transactions and other tests send more.
        assertTrue(json("/transactions/count").at<Int>("$.result") >= 8)

        val transfer = json("/transactions/${Chain.tokenTransfer}")
        assertEquals("transfer", transfer.at<String>("$.result.functionMeta.functionName"))
        // Raw parameters, bob and 1234, not scaled by the token's decimals as the tokens endpoint
        // does.
        assertEquals(listOf(Chain.bob, 1234), transfer.read<List<Any>>("$.result.functionMeta.params[*].value"))
        // The events endpoint answers with a bare array under result, hence the path.
        assertTrue(Chain.tokenTransfer in hashes("/transactions/events?toAddress=${Chain.token}", "$.result[*].hash"))
        assertTrue(Chain.transferFrom in hashes("/transactions/events?fromAddress=${Chain.carol}", "$.result[*].hash"))
        val aliceEvents = json("/transactions/events?fromAddress=${Chain.alice}").read<List<Int>>("$.result[*].blockNumber")
        // count=1 keeps only the event in the latest block.
        assertEquals(listOf(aliceEvents.max()), json("/transactions/events?fromAddress=${Chain.alice}&count=1").read<List<Int>>("$.result[*].blockNumber"))
        assertEquals(listOf("Transfer"), json("/transactions/${Chain.tokenTransfer}/events").read<List<String>>("$.result.data[*].eventName"))
        // An upper-case hash, with 0x kept, still finds the transaction.
        assertEquals(listOf("Transfer"), json("/transactions/0x${Chain.tokenTransfer.drop(2).uppercase()}/events").read<List<String>>("$.result.data[*].eventName"))

        val input = Chain.web3.ethGetTransactionByHash(Chain.privateNote).send().transaction.get().input
        // The payload lookup takes the input the node reports for the private transaction and
        // answers with the calldata that was sent, noteNine.
        assertEquals(Chain.noteNine, json("/transactions/$input/payload").at<String>("$.result"))
    }

    @Test
    fun `accounts show balance, count and transactions by direction`() {
        val carol = json("/accounts/${Chain.carol}")
        val balance = Chain.web3.ethGetBalance(Chain.carol, DefaultBlockParameterName.LATEST).send().balance
        assertEquals(balance, carol.at<java.math.BigInteger>("$.result.balance"))
        // ethBalance is the wei balance moved 18 places left; for example, 10^18 wei gives 1.0.
        assertEquals(BigDecimal(balance).movePointLeft(18).toDouble(), carol.at<Double>("$.result.ethBalance"), 1e-9)
        // An address with no history answers 200 with zero transactions, not 404.
        assertEquals(0, json("/accounts/0x1111111111111111111111111111111111111111").at<Int>("$.result.transactions"))
        // Only the ether transfer came in to bob; the bob-to-carol transfer in IngestionJobsTest
        // is Out for him.
        assertEquals(listOf(Chain.etherTransfer), hashes("/accounts/${Chain.bob}/transactions?filter=direction eq In"))
        assertTrue(Chain.etherTransfer !in hashes("/accounts/${Chain.bob}/transactions?filter=direction eq Out"))
    }

    @Test
    fun `contracts are listed, counted and shown with name, transactions, events and filters`() {
        val listed = json("/contracts").read<List<String>>("$.result.data[*].address")
        // Listed addresses are in checksum case.
        assertTrue(listed.containsAll(listOf(Chain.token.toChecksumAddress(), Chain.notes.toChecksumAddress())))
        assertEquals(listed.size, json("/contracts/count").at<Int>("$.result"))
        val notes = json("/contracts/${Chain.notes}")
        assertEquals(Chain.alice.toChecksumAddress(), notes.at<String>("$.result.contractCreator"))
        // The name comes back as plain text, so it is read with call rather than json.
        assertEquals("Token (TKN)", call(get("/contracts/${Chain.token}/name")))
        // Creation, note and privateNote.
        assertEquals(3, json("/contracts/${Chain.notes}/transactions").at<Int>("$.result.paging.totalElements"))
        assertEquals(2, json("/contracts/${Chain.notes}/events").at<Int>("$.result.paging.totalElements"))
        val filters = json("/contracts/${Chain.token.toChecksumAddress()}/events/filters").read<List<String>>("$.eventName.values")
        assertEquals(setOf("Transfer", "Approval"), filters.toSet())
    }

    @Test
    fun `a contract source is stored once and read back by its hash`() {
        // nanoTime makes the source new on each run, so the first post isn't refused as a repeat
        // of an earlier run.
        val source = "contract Source${System.nanoTime()} {\n  uint x;\n}\n"
        call(post("/contracts/source").contentType(MediaType.TEXT_PLAIN).content(source))
        // Stored under the Keccak-256 hash of its text.
        assertEquals(source, json("/contracts/source/${Hash.sha3String(source)}").at<String>("$.result"))
        call(post("/contracts/source").contentType(MediaType.TEXT_PLAIN).content(source), 400)
        // One added space gives another hash, which matches nothing.
        json("/contracts/source/${Hash.sha3String(source + " ")}", 404)
    }

    @Test
    fun `tokens show their parameters and events in their decimals`() {
        // The plain listing has only the ERC20 token; the Custom filter lists Notes.
        assertEquals(listOf(Chain.token), json("/tokens").read<List<String>>("$.result.data[*].address"))
        assertEquals(listOf(Chain.notes), json("/tokens?filter=contractType eq Custom").read<List<String>>("$.result.data[*].address"))
        val token = json("/tokens/${Chain.token}")
        // A totalSupply of 1000 is the 100000 given at creation, divided by 10^2 for 2 decimals.
        assertEquals(listOf("Token", "TKN", 2, 1000), listOf("name", "symbol", "decimals", "totalSupply").map { token.at<Any>("$.result.$it") })
        assertEquals(4, json("/tokens/${Chain.token}/transactions").at<Int>("$.result.paging.totalElements"))
        val transferCall = "$.result.data[?(@.hash == '${Chain.tokenTransfer}')].functionMeta.params[1].value"
        // 1234 raw units at 2 decimals read as 12.34; the filter expression yields a list, hence
        // listOf.
        assertEquals(listOf(12.34), json("/tokens/${Chain.token.toChecksumAddress()}/transactions").read<List<Double>>(transferCall))
        val transfer = "$.result.data[?(@.transactionHash == '${Chain.tokenTransfer}')].parameters[?(@.name == 'value')].value"
        assertEquals(listOf(12.34), json("/tokens/${Chain.token.toChecksumAddress()}/events").read<List<Double>>(transfer))
        assertTrue("Approval" in json("/tokens/${Chain.token.toChecksumAddress()}/events/filters").read<List<String>>("$.eventName.values"))
    }

    @Test
    fun `uploaded metadata names the contract's functions and events`() {
        val metadata = Chain.contracts["Notes"]["metadata"].textValue().toByteArray()
        val swarmHash = Contract.extractSwarmHash(Chain.contracts["Notes"]["bytecode"].textValue())
        // Strips stateMutability from every ABI entry before the first upload.
        val withoutMutability = jacksonObjectMapper().readTree(metadata).apply { this["output"]["abi"].forEach { (it as ObjectNode).remove("stateMutability") } }
        call(multipart("/metadata").file(MockMultipartFile("file", withoutMutability.toString().toByteArray())))
        // Re-ingests the note's block after the upload; with no stateMutability in the ABI, the
        // call comes out as NonPayable.
        call(put("/blocks/${Chain.receipt(Chain.note).blockNumber}/ingest"))
        assertEquals("NonPayable", json("/transactions/${Chain.note}").at<String>("$.result.functionMeta.stateMutability"))
        val uploaded = JsonPath.parse(call(multipart("/metadata").file(MockMultipartFile("file", metadata))))
        // The upload answers with the swarm hash found in the Notes bytecode.
        assertEquals(swarmHash, uploaded.at<String>("$.swarmHash"))
        // Polls up to 40 times 250 ms, 10 s in all, since the private transaction's functionMeta
        // may not be there right after the upload.
        repeat(40) { if ("functionMeta" !in json("/transactions/${Chain.privateNote}").read<Map<String, Any>>("$.result")) Thread.sleep(250) }
        assertEquals("note", json("/transactions/${Chain.note}").at<String>("$.result.functionMeta.functionName"))
        assertEquals("note", json("/transactions/${Chain.privateNote}").at<String>("$.result.functionMeta.functionName"))
        assertEquals(setOf("Noted"), json("/contracts/${Chain.notes}/events").read<List<String>>("$.result.data[*].eventName").toSet())
        // The metadata endpoints answer without the result wrapper.
        assertTrue(swarmHash in json("/metadata").read<List<String>>("$.data[*].swarmHash"))
        assertEquals("Notes", json("/metadata/$swarmHash").at<String>("$.name"))
        assertEquals(listOf(Chain.notes.toChecksumAddress()), json("/metadata/$swarmHash/contracts").read<List<String>>("$.data[*].address"))
        // Deletion answers 204, after which the metadata is gone.
        call(delete("/metadata/$swarmHash"), 204)
        json("/metadata/$swarmHash", 404)
    }

    @Test
    fun `labels are kept, shown on transactions and found by search`() {
        val bob = Chain.bob.toChecksumAddress()
        // Created under the checksum address but read back below by the lower-case one.
        call(post("/mappings").contentType(MediaType.APPLICATION_JSON).content("""{"address":"$bob","label":"bobby"}"""))
        assertTrue("bobby" in json("/mappings").read<List<String>>("$.result.data[*].label"))
        val meta = "$.result.data[?(@.hash == '${Chain.etherTransfer}')].toMeta.display"
        // size=100 so the ether transfer is on the page; the label shows as toMeta.display.
        assertEquals(listOf("bobby"), json("/transactions?size=100").read<List<String>>(meta))
        // Search by label answers with the lower-case address.
        assertEquals(Chain.bob, json("/search?query=bobby").at<String>("$.result.address"))
        call(put("/mappings/$bob").contentType(MediaType.APPLICATION_JSON).content("""{"label":"robert"}"""))
        assertEquals("robert", json("/mappings/${Chain.bob}").at<String>("$.result.label"))
        call(delete("/mappings/$bob"))
        json("/mappings/${Chain.bob}", 404)
        // Once the mapping is deleted, the label no longer finds anything.
        json("/search?query=bobby", 404)
    }

    @Test
    fun `search finds blocks, transactions, contracts, accounts and block numbers in that order`() {
        assertEquals("block", json("/search?query=$tokenTransferBlock").at<String>("$.type"))
        assertEquals(Chain.tokenTransfer, json("/search?query=${Chain.tokenTransfer}").at<String>("$.result.hash"))
        assertEquals("contract", json("/search?query=${Chain.token.toChecksumAddress()}").at<String>("$.type"))
        assertEquals("account", json("/search?query=${Chain.alice}").at<String>("$.type"))
        // A short decimal query is read as a block number.
        assertEquals(3, json("/search?query=3").at<Int>("$.result.number"))
        // A well-formed hash that matches nothing gives 404.
        json("/search?query=0x${"0".repeat(64)}", 404)
    }

    @Test
    fun `the index leads to the docs and mistakes get the code's error answers`() {
        val index = mvc.perform(get("/")).andReturn().response
        // A 307 redirect to the relative swagger-ui.html.
        assertEquals(307, index.status)
        assertEquals("swagger-ui.html", index.getHeader("Location"))
        assertEquals(200, mvc.perform(get("/swagger-ui.html")).andReturn().response.status)
        assertTrue(json("/v2/api-docs").read<Map<String, Any>>("$.paths").containsKey("/blocks/{blockHash}"))
        assertEquals("This block does not exist", json("/blocks/0x${"0".repeat(64)}", 404).at<String>("$.message"))
        // The message is prefixed with the method and parameter name, getBlock.blockHash.
        assertEquals("getBlock.blockHash must be a hex hash of 64 digits, with or without 0x", json("/blocks/0x12", 422).at<String>("$.message"))
        // Lower-casing one F yields a case that is neither all lower nor checksum case; this
        // relies on alice's checksum address holding an upper-case F.
        val mixedCase = Chain.alice.toChecksumAddress().replaceFirst('F', 'f')
        assertTrue(json("/accounts/$mixedCase", 422).at<String>("$.message").endsWith("must be an address in lower case or in its checksum case"))
        assertEquals(400, json("/blocks?filter=number is 5", 400).at<Int>("$.status"))
        // Sent through the running server with TestRestTemplate, because this 400 body comes from
        // the servlet container's error dispatch, which MockMvc doesn't perform.
        val noLabel = rest.postForEntity("/mappings", mapOf("address" to Chain.bob.toChecksumAddress()), String::class.java)
        assertEquals(400, JsonPath.parse(noLabel.body).at<Int>("$.status"))
    }

    @Test
    fun `health reports the database and the node`() {
        val health = json("/actuator/health")
        // The version the test database reports.
        assertEquals("5.0.0", health.at<String>("$.details.mongo.details.version"))
        assertEquals("UP", health.at<String>("$.details.node.status"))
    }
}
