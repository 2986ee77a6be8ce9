/*
 * Models one device telegram as an ordered run of fixed-width fields plus a variable-length
 * payload, built either by parsing a framed hex string or from ten separate hex field values. Both
 * constructors fill the same nullable Package fields in the order of the Component enum, and every
 * getter reads them back as uppercase hex, writing an unset field as an empty string. The parsing
 * constructor runs the unframed hex through TelegramFormatter.parse before splitting it, while
 * getStuffedAndShifted runs the joined fields through TelegramFormatter.format, so the two sit on
 * either side of the 01/04 frame.
 */
package app.device.protocol

class Telegram {

    /**
     * Declaration order is the wire order: the parsing constructor walks values() by index, so
     * reordering entries changes which bytes land in which field. bytes is the field width in
     * bytes; defValue is not read anywhere in this class.
     */
    enum class Component constructor(val bytes: Int, val defValue: String? = null) {
        PIP(1, "00"),
        PIE(1),
        PN(1),
        SA(1, defValue = "42"),
        DA(1, defValue = "41"),
        MI(1),
        MP(2),
        DL(2),
        /**
         * -1 marks the payload as variable length; when parsing, its size comes from DL, and the
         * field-wise constructor skips the width check for it.
         */
        DATA(-1),
        CRC(2)
    }

    /**
     * Each field holds the raw bytes of one Component; null means parsing never reached that
     * field, and the getters then emit an empty string for it.
     */
    private var pip: Package? = null
    private var pie: Package? = null
    private var pn: Package? = null
    private var sa: Package? = null
    private var da: Package? = null
    private var mi: Package? = null
    private var mp: Package? = null
    private var dl: Package? = null
    private var data: Package? = null
    private var crc: Package? = null

    /**
     * Parses a full telegram string in any letter case, walking Component entries in order and
     * slicing each one's bytes off the stream. Throws IllegalArgumentException when the frame is
     * missing, when a field would run past the end of the bytes, or when bytes remain after CRC.
     * If the bytes end early, the loop stops and the later fields stay null.
     */
    constructor(hex: String) {
        val hexValue = hex.uppercase()

        // A telegram is framed by SOH (01) and EOT (04)
        if (!hexValue.startsWith("01") || !hexValue.endsWith("04"))
            throw IllegalArgumentException("Invalid telegram")

        // Strip exactly one SOH and one EOT; for input "01AB04" this leaves "AB".
        var validHex = hexValue.removePrefix("01")
        if (validHex.endsWith("04"))
            validHex = validHex.removeRange(validHex.length - "04".length, validHex.length)

        // TelegramFormatter.parse runs on the inner hex only, so the framing bytes are never
        // passed to it.
        validHex = TelegramFormatter.parse(validHex)

        val hexChars = validHex.uppercase().toCharArray()
        // Each pair of hex digits becomes one byte via its index in the digit string: "A5" gives
        // 10 shl 4 or 5 = 165, stored as the signed byte -91. Integer division means an odd
        // trailing digit is left out.
        val bytes = ByteArray(validHex.count() / 2) { i ->
            "${hexChars[2 * i]}${hexChars[(2 * i) + 1]}"
                .uppercase().toCharArray()
                .let { chars ->
                    "0123456789ABCDEF".run { indexOf(chars[0]).shl(4) or indexOf(chars[1]) }
                        .toByte()
                }
        }

        // packageIndex selects the current Component; byteStreamIndex is the offset of that
        // component's first byte within bytes.
        var packageIndex = 0
        var byteStreamIndex = 0

        while (byteStreamIndex < bytes.size) {
            // Running out of components while bytes remain means the input is longer than PIP
            // through CRC allow.
            if (packageIndex >= Component.values().size)
                throw IllegalArgumentException("Invalid telegram")

            when (Component.values()[packageIndex]) {
                // DL is two bytes, so dropping its first two hex digits keeps only its second byte
                // as the payload length: DL "0003" gives 3 and takes the next three bytes. A
                // length of zero leaves data null and goes straight on to CRC.
                Component.DATA -> {
                    // The data length is taken from the last byte of DL
                    dl?.toHexString()?.drop(2)?.toInt(16)?.let { dlInt ->
                        if (dlInt > bytes.size - byteStreamIndex)
                            throw IllegalArgumentException("Invalid telegram")

                        if (dlInt > 0) {
                            ByteArray(dlInt) { i -> bytes[i + byteStreamIndex] }
                                .let { data = Package(it) }
                        }

                        byteStreamIndex += dlInt
                    } ?: throw IllegalArgumentException("DATA length base on value of DL")
                }
                else -> {
                    Component.values()[packageIndex].run {
                        // Inside run, this.bytes is the component width while the bare name bytes
                        // is the decoded array, so this compares the width against the bytes left.
                        // Example: MP at offset 6 of an 8-byte array fits exactly, since 2 is not
                        // greater than 2.
                        if (this.bytes > bytes.size - byteStreamIndex)
                            throw IllegalArgumentException("Invalid telegram")

                        ByteArray(this.bytes) { i -> bytes[i + byteStreamIndex] }
                            .let { packageBytes ->
                                when (this) {
                                    Component.PIP -> pip = Package(packageBytes)
                                    Component.PIE -> pie = Package(packageBytes)
                                    Component.PN -> pn = Package(packageBytes)
                                    Component.SA -> sa = Package(packageBytes)
                                    Component.DA -> da = Package(packageBytes)
                                    Component.MI -> mi = Package(packageBytes)
                                    Component.MP -> mp = Package(packageBytes)
                                    Component.DL -> dl = Package(packageBytes)
                                    Component.CRC -> crc = Package(packageBytes)
                                    else -> TODO("It should not be here")
                                }
                            }

                        byteStreamIndex += this.bytes
                    }
                }
            }

            // Move to the next component only after the offset has passed the current one.
            packageIndex++
        }
    }

    /**
     * Builds a telegram from one hex string per field, decoded in Component order with the same
     * digit-pair conversion as the parsing constructor. It applies no framing, no
     * TelegramFormatter step and no DL-to-DATA length check. Any field whose byte count differs
     * from its Component width throws IllegalArgumentException; an mpHex of "01", for example,
     * gives one byte where MP needs two.
     */
    constructor(
        pipHex: String, pieHex: String, pnHex: String, saHex: String, daHex: String, miHex: String,
        mpHex: String, dlHex: String, dataHex: String, crcHex: String
    ) {
        Component.values().forEach {
            when (it) {
                Component.PIP -> {
                    // Each branch below repeats this decoding for its own parameter and differs
                    // only in the field it assigns, so a change to the conversion must be made in
                    // all ten.
                    pipHex.uppercase().toCharArray().let { chars ->
                        ByteArray(pipHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else pip = Package(b)
                        }
                    }
                }
                Component.PIE -> {
                    pieHex.uppercase().toCharArray().let { chars ->
                        ByteArray(pieHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else pie = Package(b)
                        }
                    }
                }
                Component.PN -> {
                    pnHex.uppercase().toCharArray().let { chars ->
                        ByteArray(pnHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else pn = Package(b)
                        }
                    }
                }
                Component.SA -> {
                    saHex.uppercase().toCharArray().let { chars ->
                        ByteArray(saHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else sa = Package(b)
                        }
                    }
                }
                Component.DA -> {
                    daHex.uppercase().toCharArray().let { chars ->
                        ByteArray(daHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else da = Package(b)
                        }
                    }
                }
                Component.MI -> {
                    miHex.uppercase().toCharArray().let { chars ->
                        ByteArray(miHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else mi = Package(b)
                        }
                    }
                }
                Component.MP -> {
                    mpHex.uppercase().toCharArray().let { chars ->
                        ByteArray(mpHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else mp = Package(b)
                        }
                    }
                }
                Component.DL -> {
                    dlHex.uppercase().toCharArray().let { chars ->
                        ByteArray(dlHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else dl = Package(b)
                        }
                    }
                }
                // Because DATA has width -1, any dataHex is accepted, even an empty one, which
                // stores a zero-length Package rather than null.
                Component.DATA -> {
                    dataHex.uppercase().toCharArray().let { chars ->
                        ByteArray(dataHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else data = Package(b)
                        }
                    }
                }
                Component.CRC -> {
                    crcHex.uppercase().toCharArray().let { chars ->
                        ByteArray(crcHex.count() / 2) { i ->
                            "${chars[2 * i]}${chars[(2 * i) + 1]}".uppercase().toCharArray().let {
                                "0123456789ABCDEF".run { indexOf(it[0]).shl(4) or indexOf(it[1]) }
                                    .toByte()
                            }
                        }.also { b ->
                            if (it.bytes != -1 && it.bytes != b.size) throw IllegalArgumentException()
                            else crc = Package(b)
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins the fields in wire order without the 01/04 frame; unset fields add nothing, so a
     * partly parsed telegram yields a shorter string.
     */
    fun getValue() = "${pip?.toHexString() ?: ""}${getPie()}${getPn()}${sa?.toHexString() ?: ""}${da?.toHexString() ?: ""}${getMi()}${mp?.toHexString() ?: ""}${dl?.toHexString() ?: ""}${getData()}${crc?.toHexString() ?: ""}"

    /**
     * Frames getValue with no formatting, so it differs from getStuffedAndShifted whenever
     * TelegramFormatter.format changes the body.
     */
    fun getRaw() = "01${getValue()}04"

    fun getStuffedAndShifted() = "01${TelegramFormatter.format(getValue())}04"

    fun getData() = data?.toHexString() ?: ""

    fun getMi() = mi?.toHexString() ?: ""

    /**
     * Uses the same field order as getValue, labelled and bracketed per component; SOH and EOT are
     * fixed text, not read from the parsed input.
     */
    fun getDebug() =
        "SOH[01] PIP[${pip?.toHexString() ?: ""}] PIE[${getPie()}] PN[${getPn()}] SA[${sa?.toHexString() ?: ""}] DA[${da?.toHexString() ?: ""}] MI[${getMi()}] MP[${mp?.toHexString() ?: ""}] DL[${dl?.toHexString() ?: ""}] DATA[${getData()}] CRC[${crc?.toHexString() ?: ""}] EOT[04]"

    fun getPie() = pie?.toHexString() ?: ""

    fun getPn() = pn?.toHexString() ?: ""

    /**
     * Gives the unformatted framed string, not the TelegramFormatter output.
     */
    override fun toString() = getRaw()

    /**
     * Wraps the bytes of one field as passed in; both constructors hand it a freshly built array.
     */
    private class Package(val bytes: ByteArray) {

        override fun toString() = toHexString()

        // %02X turns each signed byte into two uppercase digits, so -91 prints as A5 and decoded
        // hex always comes back in uppercase.
        fun toHexString() = bytes.joinToString("") { "%02X".format(it) }
    }

}
