package app.device.protocol

enum class ProductType {
    None, Ristretto, Espresso, Coffee, FilterCoffee, Americano, CoffeePot, FilterCoffeePot, HotWater, ManualSteam, AutoSteam, Everfoam, MilkCoffee, Cappuccino, EspressoMacchiato, LatteMacchiato, Milk, MilkFoam, Max, Undef;

    companion object {
        // Undef is sent by the machine as 0xFF, all other types by their ordinal
        private val valuesByCode = values().associateBy { if (it == Undef) 0xFF else it.ordinal }

        /**
         * Codes 19 to 254 have no type and yield Undef.
         */
        fun fromHex(hex: String): ProductType = valuesByCode[hex.toInt(16)] ?: Undef
        /**
         * Negative bytes format unsigned, so byte -1 becomes "FF" and maps to Undef.
         */
        fun fromByte(byte: Byte): ProductType = fromHex("%02X".format(byte))
    }
}
