package c.j

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/** Returns the part of [b] covered by the given range. */
class t(@JvmField val b: CharSequence) : Lambda<String>(1), Function1<IntRange, String> {
    override fun invoke(it: IntRange): String {
        // The range end is inclusive, so 2..4 yields three characters.
        return b.substring(it)
    }
}
