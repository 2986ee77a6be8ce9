package app.display

import java.util.concurrent.atomic.AtomicReference

/** A size multiplier for the machine's screens, 1.0 until set. */
class DisplayScale {
    private val value = AtomicReference(1.0)

    fun set(scale: Double) = value.set(scale)

    fun scale(): Double = value.get()
}
