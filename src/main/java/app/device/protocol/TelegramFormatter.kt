/*
 * Escapes and restores control bytes in a hex-encoded telegram: format replaces each listed byte
 * with 10 followed by that byte plus 0x40, and parse reverses the mapping. Both run through one
 * loop that scans the hex string from left to right and copies any byte that is not matched, two
 * digits at a time.
 */
package app.device.protocol

class TelegramFormatter {

    private enum class Operator {
        FORMAT, PARSE
    }

    enum class SpecialChar(val raw: String, val stuffedAndShifted: String) {
        NULL("00", "1040"),
        SOH("01", "1041"),
        STX("02", "1042"),
        ETX("03", "1043"),
        EOT("04", "1044"),
        LF("0A", "104A"),
        CR("0D", "104D"),
        DLE("10", "1050"),
        ETB("17", "1057")
    }

    companion object {
        fun format(hex: String): String = translate(hex, Operator.FORMAT)

        fun parse(stuffedAndShiftedHex: String): String =
            translate(stuffedAndShiftedHex, Operator.PARSE)

        private fun translate(s: String, operator: Operator): String {
            var result = ""
            var i = 0
            while (i < s.length) {
                val rest = s.substring(i)
                try {
                    when (operator) {
                        Operator.FORMAT -> {
                            // Prefix matching is case-sensitive, so only uppercase hex is
                            // recognised; for example "0A" becomes "104A", while "0a" is copied as
                            // it is.
                            val c = SpecialChar.values().first { rest.startsWith(it.raw) }
                            result += c.stuffedAndShifted
                            i += c.raw.length
                        }
                        Operator.PARSE -> {
                            val c =
                                SpecialChar.values().first { rest.startsWith(it.stuffedAndShifted) }
                            result += c.raw
                            i += c.stuffedAndShifted.length
                        }
                    }
                } catch (e: NoSuchElementException) {
                    // No special char here: copy the next hex byte unchanged
                    result += rest.substring(0, 2)
                    i += 2
                }
            }
            return result
        }
    }
}
