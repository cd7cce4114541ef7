/*
 * These tests check how filter strings in the query classes become MongoDB criteria, with no
 * Spring context or database. Each case builds a query, calls its criteria method and compares the
 * resulting document. Column names map to stored fields and values are converted by column type.
 * Keywords combine comparisons with and without brackets. Malformed input must raise an
 * ApiException with status 400.
 */
package io.blk.quorum.explorer.api.queries

import com.daldenix.epirus.explorer.db.entity.ContractType
import io.blk.quorum.explorer.api.ApiException
import org.bson.Document
import org.junit.Assert.assertEquals
import org.junit.Test
import org.springframework.data.mongodb.core.query.Criteria
import org.springframework.http.HttpStatus
import java.util.regex.Pattern

class FilterQueryTest {

    private fun json(criteria: Criteria) = criteria.criteriaObject.toJson()

    private fun transactions(filter: String) = FindTransactionsQuery(filter = filter).asCriteria()

    /**
     * With no exception, the AssertionError is thrown, which is not an ApiException and so escapes
     * the catch; an ApiException with another status fails the assertEquals.
     */
    private fun assertBadRequest(block: () -> Unit) {
        try {
            block()
            throw AssertionError("expected a 400 ApiException")
        } catch (e: ApiException) {
            assertEquals(HttpStatus.BAD_REQUEST, e.status)
        }
    }

    @Test
    fun `each comparison operator maps the column and converts the value`() {
        // eq gives a plain value rather than an operator document, and the number becomes a Long.
        assertEquals(Document("blockNumber", 5L), transactions("blockNumber eq 5").criteriaObject)
        assertEquals(Document("blockNumber", Document("\$ne", 5L)), transactions("blockNumber ne 5").criteriaObject)
        assertEquals(Document("value.ether", Document("\$gt", 1.5)), transactions("ethValue gt 1.5").criteriaObject)
        // An ISO time becomes epoch milliseconds: one second after the epoch is 1000.
        assertEquals(Document("timestamp", Document("\$gte", 1000L)), transactions("timestampISO ge 1970-01-01T00:00:01Z").criteriaObject)
        // Operators match regardless of case.
        assertEquals(Document("blockNumber", Document("\$lt", 7L)), transactions("blockNumber LT 7").criteriaObject)
        assertEquals(Document("blockNumber", Document("\$lte", 7L)), transactions("blockNumber le 7").criteriaObject)
        val like = transactions("functionName like trans.fer").criteriaObject["functionMetaData.functionName"]
        // like builds a quoted, case-insensitive regex, so the dot matches only a dot.
        assertEquals(Pattern.quote("trans.fer"), (like as Pattern).pattern())
        assertEquals(Pattern.CASE_INSENSITIVE, like.flags())
    }

    @Test
    fun `and and or combine with and without brackets`() {
        val and = Criteria().andOperator(Criteria.where("blockNumber").`is`(1L), Criteria.where("to").`is`("0xab"))
        assertEquals(json(and), json(transactions("blockNumber eq 1 and to eq 0xab")))
        val or = Criteria().orOperator(Criteria.where("blockNumber").`is`(1L), Criteria.where("to").`is`("0xab"))
        // Brackets around a single comparison change nothing.
        assertEquals(json(or), json(transactions("(blockNumber eq 1) or to eq 0xab")))
        val nested = Criteria().andOperator(Criteria.where("from").`is`("0xcd"),
            Criteria().orOperator(Criteria.where("blockNumber").`is`(1L), Criteria.where("blockNumber").`is`(2L)))
        assertEquals(json(nested), json(transactions("from eq 0xcd and (blockNumber eq 1 or blockNumber eq 2)")))
        // Brackets around the whole filter give the same criteria.
        assertEquals(json(nested), json(transactions("(from eq 0xcd and (blockNumber eq 1 or blockNumber eq 2))")))
        assertEquals(json(Criteria().orOperator(nested, Criteria.where("to").`is`("0xab"))),
            json(transactions("(from eq 0xcd and (blockNumber eq 1 or blockNumber eq 2)) or to eq 0xab")))
        val word = Criteria().andOperator(Criteria.where("blockNumber").`is`(1L), Criteria.where("functionMetaData.functionName").`is`("notify"))
        assertEquals(json(word), json(transactions("blockNumber eq 1 and functionName eq notify")))
    }

    @Test
    fun `each query maps its own columns and types`() {
        assertEquals(Document("number", Document("\$lt", 5L)), FindBlocksQuery(filter = "number lt 5").asCriteria().criteriaObject)
        assertEquals(Document("contractType", ContractType.ERC20), TokensQuery("contractType eq ERC20").criteria().criteriaObject)
        // Self means the address is both sender and recipient; In means it is the recipient and
        // not the sender.
        val self = AddressTransactionsQuery("direction eq Self", "0xab").criteria().criteriaObject
        assertEquals(Document("from", "0xab").append("to", "0xab"), self)
        val incoming = AddressTransactionsQuery("direction eq In", "0xab").criteria().criteriaObject
        assertEquals(Document("to", "0xab").append("from", Document("\$ne", "0xab")), incoming)
    }

    @Test
    fun `a malformed filter, an unknown column or an unsupported column is a 400`() {
        assertBadRequest { transactions("blockNumber equals 5") }
        // nonce is not a filter column of this query.
        assertBadRequest { transactions("nonce eq 5") }
        // A word where the column wants a number.
        assertBadRequest { transactions("blockNumber eq five") }
        // direction belongs to address transactions, not to this query.
        assertBadRequest { transactions("direction eq In") }
    }
}
