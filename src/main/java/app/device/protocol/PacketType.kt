/*
 * Maps each packet type to its two-character hex code.
 */
package app.device.protocol

enum class PacketType(val hex: String) {
    Command("68"),
    Request("6C"),
    Reserved("69"),
    ACK("6A"),
    NACK("6B");

    companion object {
        fun fromHex(hex: String): PacketType {
            // Matching is exact and case-sensitive, so "6c" or an unknown code throws
            // NoSuchElementException.
            return values().first { p -> p.hex == hex }
        }
    }
}
