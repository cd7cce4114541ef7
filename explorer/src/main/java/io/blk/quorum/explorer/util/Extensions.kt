/*
 * Stateless extension helpers that turn web3j and Spring Data values into the explorer's display
 * and paging forms; nothing here shares state or needs a call order.
 */
package io.blk.quorum.explorer.util

import io.blk.quorum.explorer.api.queries.SortableQuery
import io.blk.quorum.explorer.model.PagingModel
import org.springframework.data.domain.Page
import org.web3j.crypto.Keys
import org.web3j.protocol.core.methods.response.EthBlock
import org.web3j.protocol.core.methods.response.Transaction
import java.math.BigInteger
import java.time.Instant
import java.util.Optional

fun Long.toISO8601String(): String = Instant.ofEpochMilli(this).toString()

fun String?.toChecksumAddressOrNull(): String? = this?.let { Keys.toChecksumAddress(it) }
fun String.toChecksumAddress(): String = Keys.toChecksumAddress(this)

/**
 * Removes from lastIndex down to firstIndex, both inclusive, so each removal leaves the lower
 * positions still to be removed unshifted; for example, 4 and 2 removes indices 4, 3, then 2.
 */
fun MutableList<String>.removeDecodedInputDataFields(lastIndex: Int, firstIndex: Int) {
    (lastIndex downTo firstIndex).forEach { this.removeAt(it) }
}

/**
 * The cast needs blocks fetched with full transaction objects rather than hashes only.
 */
fun List<EthBlock.Block>.flattenTransactions(): List<Transaction> {
    return this.flatMap { it.transactions }
            .map { it as Transaction }
}

/**
 * Direction comes from the pageable's first sort order, so the page must carry at least one.
 */
fun <T> Page<T>.toPageModel(query: SortableQuery): PagingModel {
    return PagingModel(
            this.pageable.pageNumber,
            this.pageable.pageSize,
            query.originalSort(),
            this.pageable.sort.first().direction,
            this.totalElements,
            this.totalPages)
}

fun <T> T?.toOptional(): Optional<T> = Optional.ofNullable(this)

/**
 * Null gives zero; anything else is parsed from its decimal string, so a non-numeric value throws
 * NumberFormatException.
 */
fun Any?.toBigInteger(): BigInteger {
    return if (this == null) {
        BigInteger.ZERO
    } else {
        BigInteger(this.toString())
    }
}

@Suppress("UNCHECKED_CAST")
operator fun <T> Array<T>.plus(elements: Array<T>): Array<T> {
    val thisSize = this.size
    val arraySize = elements.size
    // copyOf pads the tail with nulls, which arraycopy then fills: [a, b] + [c] becomes [a, b,
    // null], then c at index 2.
    val result = this.copyOf(thisSize + arraySize)
    System.arraycopy(elements, 0, result, thisSize, arraySize)
    return result as Array<T>
}
