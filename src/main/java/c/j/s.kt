package c.j

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * Looks for the first occurrence of any of the strings in [b] in a char sequence,
 * starting at the given index (ignoring case when [c_4] is set).
 * The function returns a pair of values:
 *  * the first value is the index of the first matching string occurrence,
 *  * the second value is the length of the string that was found there.
 * It returns `null` when none of the strings occurs.
 */
class s(@JvmField val b: List<String>, @JvmField val c_4: Boolean)
    : Lambda<Pair<Int, Int>?>(2), Function2<CharSequence, Int, Pair<Int, Int>?> {
    override fun invoke(sequence: CharSequence, startIndex: Int): Pair<Int, Int>? {
        // A single case-sensitive string can use plain indexOf, which gives the same result
        // without testing every index.
        if (!c_4 && b.size == 1) {
            val string = b.single()
            val index = sequence.indexOf(string, startIndex)
            return if (index < 0) null else index to string.length
        }

        // A negative start is clamped to 0. The range includes length, so an empty string can
        // match at the end.
        val indices = (if (startIndex < 0) 0 else startIndex)..sequence.length

        // At each index the earliest string in b wins, even when a later one is longer.
        return indices.asSequence()
            .map { index -> index to b.find { it.regionMatches(0, sequence, index, it.length, c_4) } }
            .find { it.second != null }
            ?.let { it.first to it.second!!.length }
    }
}
