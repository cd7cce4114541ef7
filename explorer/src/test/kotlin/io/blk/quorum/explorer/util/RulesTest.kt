/*
 * Pins the explorer's decoding rules to fixed inputs: bytecode from a contracts.json test
 * resource, hand-built ABI words and event logs, and raw timestamps. The word helper and the two
 * addresses build calldata, topics and data, which pass through the Metadata, Contract and ERC
 * contract helpers and are compared with plain Kotlin values.
 */
package io.blk.quorum.explorer.util

import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import com.daldenix.epirus.explorer.db.toEpochMilli
import com.daldenix.epirus.explorer.db.toPersistedType
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.web3j.protocol.core.methods.response.AbiDefinition
import org.web3j.protocol.core.methods.response.Log
import java.math.BigInteger

class RulesTest {

    private val contracts = jacksonObjectMapper().readTree(javaClass.getResource("/contracts.json"))
    private val token = contracts["Token"]["bytecode"].textValue()
    private val notes = contracts["Notes"]["bytecode"].textValue()
    /**
     * Drops a 0x prefix and left-pads to 64 hex digits, one 32-byte ABI word; word("4d2") is 61
     * zeros followed by 4d2, and longer input is not cut.
     */
    private val word = { hex: String -> hex.removePrefix("0x").padStart(64, '0') }
    private val alice = "0x90f8bf6a479f320ead074411a4b0e7944ea8c9c1"
    private val bob = "0xffcf8fdee72ac11b5c542428b35eef5769c409f0"

    private fun values(event: MetadataAbiEntity, log: Log) =
        event.abi.inputs.mapIndexed { i, input -> Metadata.getValueOfParam(input, event, log, i) }

    @Test
    fun `the swarm hash of the metadata is the one solc put in the bytecode`() {
        val metadata = contracts["Notes"]["metadata"].textValue().toByteArray()
        // Captures the 64 hex digits between the fixed markers in the Notes bytecode;
        // extractSwarmHash and the hash of the whole metadata must both give exactly these digits.
        val inBytecode = Regex("a165627a7a72305820(.{64})0029").find(notes)!!.groupValues[1]
        assertEquals(inBytecode, Contract.extractSwarmHash(notes))
        assertEquals(inBytecode, Hex.toHexString(io.blk.quorum.explorer.swarm.Hash.swarmHash(metadata, 0, metadata.size)))
        assertEquals("", Contract.extractSwarmHash("0x6080"))
    }

    @Test
    fun `a token binary is ERC20 and a binary without its selectors is no standard`() {
        assertEquals(ERC20Contract, ERCContract.forCode(token))
        assertNull(ERCContract.forCode(notes))
        assertEquals(false, ERC20Contract.isCompliant(null))
        assertEquals("transfer", ERC20Contract.getFunctionDefinition("a9059cbb").get().name)
    }

    @Test
    fun `call arguments decode by the ABI, and one zero word decodes as zero addresses`() {
        val transfer = ERC20Contract.getFunctionDefinition("a9059cbb").get()
        val params = Metadata.decodeInputParameters(transfer, word(bob) + word("4d2"))
        // bob's padded word comes back as bob's 0x address and word("4d2") as 1234, with the ABI's
        // parameter names in declared order.
        assertEquals(listOf(bob, 1234L), params.map { it.value })
        assertEquals(listOf("_to", "_value"), params.map { it.name })
        val totalSupply = ERC20Contract.getFunctionDefinition("18160ddd").get()
        assertEquals(emptyList<Any>(), Metadata.decodeInputParameters(totalSupply, "").map { it.value })
        val zero = Metadata.decodeInputParameters(transfer, word("0"))
        // One zero word for two parameters yields two zero addresses, while one word holding 1
        // yields no parameters at all.
        assertEquals(listOf("0x" + "0".repeat(40), "0x" + "0".repeat(40)), zero.map { it.value })
        assertEquals(emptyList<Any>(), Metadata.decodeInputParameters(transfer, word("1")))
    }

    @Test
    fun `event values come from topics when indexed and from data otherwise`() {
        val transfer = ERC20Contract.events().first { it.name == "Transfer" }
        val log = Log().apply {
            // Topic 0 holds the event hash and topics 1 and 2 hold the indexed addresses; the
            // amount is the only data word.
            topics = listOf(transfer.abiHash, "0x" + word(alice), "0x" + word(bob))
            data = "0x" + word("4d2")
        }
        assertEquals(listOf(alice, bob, 1234L), values(transfer, log))
        // ABI string layout: an offset word 0x20, pointing 32 bytes on to the next word, then a
        // length word 5, then the five bytes padded to a full word.
        val hello = "0x" + word("20") + word("5") + "68656c6c6f".padEnd(64, '0')
        val text = AbiDefinition.NamedType("text", "string", false)
        val noted = MetadataAbiEntity("", "", "event", AbiDefinition(false,
            listOf(AbiDefinition.NamedType("author", "address", true), text), "Noted", listOf(), "event", false), "Noted")
        assertEquals("hello", Metadata.getValueOfParam(text, noted, Log().apply { data = hello }, 1))
        val uri = ERC1155Contract.events().first { it.name == "URI" }
        val uriLog = Log().apply { topics = listOf(uri.abiHash, "0x" + word("7")); data = hello }
        // The string is read from data, while the indexed id comes back as the whole topic text
        // rather than as a number.
        assertEquals(listOf("hello", "0x" + word("7")), values(uri, uriLog))
    }

    @Test
    fun `non-indexed values each take their own words, an address its last 40 digits`() {
        val event = { types: List<String> -> MetadataAbiEntity("", "", "event", AbiDefinition(false,
            types.map { AbiDefinition.NamedType(it, it, false) }, "E", listOf(), "event", false), "E") }
        assertEquals(listOf(bob), values(event(listOf("address")), Log().apply { data = "0x" + word(bob) }))
        val mixed = event(listOf("address", "bool", "uint256", "string"))
        val text = "61".repeat(65).padEnd(192, '0')
        // Four one-word heads: address, bool 1, all-ones uint256, and offset 0x80, which is 128
        // bytes or four words, just past the heads; there the length 0x41, which is 65, precedes
        // 65 bytes padded to three words.
        val log = Log().apply { data = "0x" + word(bob) + word("1") + "f".repeat(64) + word("80") + word("41") + text }
        // The address keeps its last 40 digits, the bool stays its raw 64-digit word, and 64 f's
        // decode as 2^256 - 1.
        assertEquals(listOf(bob, word("1"), BigInteger.ONE.shiftLeft(256) - BigInteger.ONE, "a".repeat(65)), values(mixed, log))
    }

    @Test
    fun `timestamps are read by their digit count`() {
        // The digit count picks the unit: 10 digits are seconds times 1000, 13 are milliseconds
        // kept as they are, 16 are microseconds divided by 1000, 19 are nanoseconds divided by
        // 1000000, and zero stays 0.
        assertEquals(0L, BigInteger.ZERO.toEpochMilli())
        assertEquals(1600000000000L, BigInteger("1600000000").toEpochMilli())
        assertEquals(1600000000123L, BigInteger("1600000000123").toEpochMilli())
        assertEquals(1600000000123L, BigInteger("1600000000123456").toEpochMilli())
        assertEquals(1600000000123L, BigInteger("1600000000123456789").toEpochMilli())
        try {
            // Eleven digits match no unit and must throw NumberFormatException; the AssertionError
            // is reached only if the conversion succeeds.
            BigInteger("16000000001").toEpochMilli()
            throw AssertionError("11 digits must not convert")
        } catch (e: NumberFormatException) {
        }
    }

    @Test
    fun `big integers are stored as longs when they fit`() {
        // A value that fits in a Long becomes a Long, 10^30 stays a BigInteger, and a
        // non-BigInteger value passes through unchanged.
        assertEquals(5L, BigInteger.valueOf(5).toPersistedType())
        val huge = BigInteger.TEN.pow(30)
        assertEquals(huge, huge.toPersistedType())
        assertEquals("x", "x".toPersistedType())
    }
}
