package app.device.protocol

data class Product(val process: Product.Process) {
    enum class Process {
        Coffee, Steam, Water, Undef;

        companion object {
            // Undef is sent by the machine as 0xFF, all other processes by their ordinal
            private val valuesByCode = values().associateBy { if (it == Undef) 0xFF else it.ordinal }

            /**
             * Codes with no process, such as 4, yield Undef. Non-hex input throws
             * NumberFormatException.
             */
            fun fromHex(hex: String): Process = valuesByCode[hex.toInt(16)] ?: Undef
        }
    }
}
