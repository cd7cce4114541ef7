/*
 * The ingestion jobs and services are checked against the ingested test chain, and stored data is
 * read back through repositories and raw MongoDB collections. One test sends a new transfer and
 * follows one run of the new-blocks job into transactions, contracts, parameters, events and
 * accounts. Others rerun historical ingestion from scratch, validate a block whose stored hash was
 * rewritten, and read a stored private transaction. Tests that alter the database leave it for the
 * jobs and services to rebuild.
 */
package io.blk.quorum.explorer.jobs

import com.daldenix.epirus.explorer.db.entity.BlockEntity
import com.daldenix.epirus.explorer.db.entity.ContractType
import com.daldenix.epirus.explorer.db.entity.StateMutability
import com.daldenix.epirus.explorer.db.entity.TransactionType
import com.daldenix.epirus.explorer.db.repository.contract.ContractRepository
import com.daldenix.epirus.explorer.db.repository.settings.SettingsRepository
import com.daldenix.epirus.explorer.db.repository.transaction.TransactionRepository
import io.blk.quorum.explorer.Chain
import io.blk.quorum.explorer.StandInTest
import io.blk.quorum.explorer.health.MongoHealthIndicator
import io.blk.quorum.explorer.service.BlockValidationService
import io.blk.quorum.explorer.util.Contract
import org.bson.Document
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.data.mongodb.core.query.Query
import org.springframework.data.mongodb.core.query.Update
import org.web3j.protocol.core.DefaultBlockParameterName
import java.math.BigInteger

class IngestionJobsTest : StandInTest() {
    @Autowired
    lateinit var transactions: TransactionRepository
    @Autowired
    lateinit var contracts: ContractRepository
    @Autowired
    lateinit var settings: SettingsRepository
    @Autowired
    lateinit var historicalJob: IngestHistoricalBlocksJob
    @Autowired
    lateinit var validation: BlockValidationService
    @Autowired
    lateinit var mongoHealth: MongoHealthIndicator

    /**
     * Raw documents from a named collection whose given field equals the value.
     */
    private fun find(collection: String, field: String, value: Any) =
        mongo.find(Query(Criteria.where(field).`is`(value)), Document::class.java, collection)

    @Test
    fun `new blocks go through every handler`() {
        val extra = Chain.send("from" to Chain.bob, "to" to Chain.carol, "value" to "0x10")
        // One run picks up the new transfer, which needs the node to have mined it already.
        ingestNewBlocksJob.run()
        val stored = transactions.findById(extra).get()
        assertEquals(TransactionType.Transfer, stored.transactionType)
        assertTrue(blockRepository.findById(stored.blockHash).isPresent)
        // 0x10000000000000000 is 16^16 = 2^64, above Long's range, so totalDifficulty must stay a
        // BigInteger.
        val nodeBlock = Chain.web3.ethGetBlockByHash(stored.blockHash, true).send().block.apply { setTotalDifficulty("0x10000000000000000") }
        assertEquals(BigInteger.ONE.shiftLeft(64), BlockEntity.buildFrom(nodeBlock).totalDifficulty)

        val transfer = transactions.findById(Chain.tokenTransfer).get()
        assertEquals(TransactionType.ContractCall, transfer.transactionType)
        assertEquals("transfer", transfer.functionMetaData!!.functionName)
        assertEquals(StateMutability.NonPayable, transfer.functionMetaData!!.stateMutability)
        // Parameters are stored raw: bob, and 1234 as a Long, not scaled by decimals.
        assertEquals(listOf(Chain.bob, 1234L), find("transactionParams", "transactionHash", Chain.tokenTransfer).map { it["value"] })
        assertEquals(TransactionType.ContractCreation, transactions.findById(Chain.notesCreation).get().transactionType)

        val token = contracts.findById(Chain.token).get()
        assertEquals(ContractType.ERC20, token.contractType)
        assertEquals(Chain.alice, token.contractCreator)
        assertEquals(Contract.extractSwarmHash(Chain.contracts["Token"]["bytecode"].textValue()), token.swarmHash)
        // Creation, transfer, approve and transferFrom; the last of them is lastExecuted.
        assertEquals(4L, token.transactionCount)
        assertEquals(Chain.transferFrom, token.lastExecuted.hash)
        assertEquals(ContractType.Custom, contracts.findById(Chain.notes).get().contractType)
        val params = find("contractParams", "address", Chain.token).associate { it["name"] to it["value"].toString() }
        // totalSupply is kept as the raw 100000; the tokens endpoint shows it as 1000.
        assertEquals(mapOf("name" to "Token", "symbol" to "TKN", "decimals" to "2", "totalSupply" to "100000"), params)

        val events = find("events", "contractAddress", Chain.token).sortedBy { it["blockNumber"] as Long }
        // Sorted by block: the token transfer, the approval, then transferFrom's transfer.
        assertEquals(listOf("Transfer", "Approval", "Transfer"), events.map { it["eventName"] })
        val eventParams = find("eventParams", "transactionHash", Chain.tokenTransfer).sortedBy { it["paramIndex"] as Int }
        // In event order: sender, recipient, amount.
        assertEquals(listOf(Chain.alice, Chain.bob, 1234L), eventParams.map { it["value"] })

        val bob = find("accounts", "_id", Chain.bob).single()
        val balance = Chain.web3.ethGetBalance(Chain.bob, DefaultBlockParameterName.LATEST).send().balance
        // The balance is stored as a document whose raw field holds the wei amount.
        assertEquals(balance.toString(), (bob["balance"] as Document)["raw"].toString())
        // bob received the ether transfer and sent the extra transfer above.
        assertEquals(2L, bob["transactionCount"])
        // A contract address gets no account document.
        assertTrue(find("accounts", "_id", Chain.token).isEmpty())
    }

    @Test
    fun `historical ingestion runs from block 0 to the recorded head, then turns itself off`() {
        // With the settings gone, historical ingestion counts as enabled and MongoDB health
        // reports SYNCING.
        mongo.dropCollection("settings")
        assertEquals("SYNCING", mongoHealth.health().status.code)
        // Removes block 0 so the run has to fetch it again.
        blockRepository.findByNumber(0).ifPresent { blockRepository.delete(it) }
        var runs = 0
        // Capped at 20 runs so a job that never turns itself off still ends the loop.
        while (settings.isHistoricalIngestionEnabled() && runs++ < 20) historicalJob.run()
        assertFalse(settings.isHistoricalIngestionEnabled())
        val head = settings.getIngestionHistoryToBlock()!!
        assertTrue(head >= Chain.head)
        // Every number from 0 to the recorded head must be stored, with no gaps.
        assertEquals((0..head).toList(), (0..head).filter { blockRepository.findByNumber(it).isPresent })
        assertEquals("UP", mongoHealth.health().status.code)
    }

    @Test
    fun `a block whose stored hash differs from the node's is replaced, a matching one is verified`() {
        val real = transactions.findById(Chain.note).get()
        val block = blockRepository.findById(real.blockHash).get()
        val fake = "0x" + "f".repeat(64)
        blockRepository.delete(block)
        // The block is saved under a fake hash and its transactions are repointed, so the node's
        // hash no longer matches.
        blockRepository.save(block.copy(hash = fake))
        mongo.updateMulti(Query(Criteria.where("blockHash").`is`(real.blockHash)), Update.update("blockHash", fake), "transactions")

        // Validation by number finds the mismatch, drops the fake block and stores the node's
        // block, with the transactions pointed back.
        validation.validateBlock(block.number)
        assertFalse(blockRepository.findById(fake).isPresent)
        assertEquals(block.number, blockRepository.findById(real.blockHash).get().number)
        assertEquals(real.blockHash, transactions.findById(Chain.note).get().blockHash)

        val verified = blockRepository.findById(real.blockHash).get().timestampVerified
        // Waits so the second verification time can be strictly later.
        Thread.sleep(5)
        validation.validateBlock(block.number)
        assertTrue(blockRepository.findById(real.blockHash).get().timestampVerified > verified)
    }

    @Test
    fun `a private transaction is stored with the payload the node keeps for it`() {
        val private = transactions.findById(Chain.privateNote).get()
        assertTrue(private.isPrivate)
        assertEquals(Chain.noteNine, private.input)
        assertEquals(TransactionType.PrivateContractCall, private.transactionType)
        // v is read from the node, not from the stored transaction.
        assertEquals(37L, Chain.web3.ethGetTransactionByHash(Chain.privateNote).send().transaction.get().v)
    }
}
