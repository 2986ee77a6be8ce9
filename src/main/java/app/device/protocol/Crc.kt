/*
 * Computes a configurable CRC over a byte array: checksum shifts each input bit into a register
 * MSB first, feeding back the polynomial whenever the top bit and the data bit differ. Algorithm
 * supplies width, polynomial, initial value, input and output reflection, and a final XOR.
 * reflectBits reverses bit order for reflected bytes and for the final register. The Default
 * preset is 16-bit, polynomial 0x8005, init 0xFFFF, reflected both ways, with no final XOR.
 */
package app.device.protocol

class Crc {

    companion object {
        // Bitwise CRC: each data bit is shifted in MSB first, feeding back the polynomial on the top bit
        fun checksum(algorithm: Algorithm, data: ByteArray): Long {
            var value = algorithm.init

            // Since shl binds looser than minus, this is 1 shl (width - 1); for width 16 it is
            // 0x8000, the bit that decides feedback.
            val topBit: Long = 1L shl algorithm.width - 1
            // Builds a mask of width ones: 0x8000 shl 1 is 0x10000, minus 1 gives 0xFFFF.
            var mask: Long = topBit shl 1
            mask -= 1

            for (byte: Byte in data) {

                // Reflection reverses the byte's bit order, e.g. 0x01 becomes 0x80, so the
                // MSB-first loop below consumes the byte LSB first.
                val dataByte = if (algorithm.isReflectIn) {
                    reflectBits(byte.toLong() and 0xFF, 8)
                } else {
                    byte.toLong() and 0xFF
                }

                // Walks a single bit from 0x80 down to 0x01, eight steps per byte.
                var bit: Long = 1L.shl(7)

                while (bit != 0L) {
                    var expectXor = value and topBit
                    // The shift can leave bits above width in value; only topBit feeds back, and
                    // the mask at the end clears them.
                    value = value shl 1
                    val dataBitSet = dataByte and bit != 0L
                    if (dataBitSet) {
                        expectXor = expectXor xor topBit
                    }
                    if (expectXor != 0L) {
                        value = value xor algorithm.polynomial
                    }
                    bit = bit shr 1
                }
            }

            if (algorithm.isReflectOut) {
                value = reflectBits(value, algorithm.width)
            }

            return (value xor algorithm.finalXor) and mask
        }

        /**
         * Reverses only the low bits positions and keeps higher bits unchanged, reading from the
         * original value so earlier writes don't disturb later reads; e.g. reflectBits(0b0001, 4)
         * gives 0b1000.
         */
        fun reflectBits(value: Long, bits: Int) : Long {
            var reflection = value
            for (i in 0 until bits) {
                val mask = 1L.shl(bits - i - 1)
                if ((value and 1L.shl(i)) != 0L) {
                    reflection = reflection or mask
                } else {
                    reflection = reflection and mask.inv()
                }
            }
            return reflection
        }
    }

    class Algorithm (
        val width: Int,
        var polynomial: Long,
        var init: Long,
        val isReflectIn: Boolean,
        val isReflectOut: Boolean,
        val finalXor: Long
    ) {
        companion object {
            val Default = Algorithm(16, 0x8005L, 0xFFFF, true, true, 0)
        }
    }
}
