/*
 * Keeps two Long bounds as an inclusive span in ascending order, whichever order they are passed
 * in, and compares ranges by start and end only.
 */
package io.blk.quorum.explorer.util

class Range(value1 : Long, value2: Long) {
    val start = if(value1  < value2) value1 else value2
    val end = if(start == value1) value2 else value1

    /**
     * Both bounds count, so Range(7, 3) gives start 3, end 7 and size 5.
     */
    fun size(): Long = (end - start) + 1

    override fun toString() = "From: $start To: $end"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Range

        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }
}
