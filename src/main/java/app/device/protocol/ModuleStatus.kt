/*
 * Decodes a module status from hex by its numeric code and tells whether it allows an order.
 */
package app.device.protocol

enum class ModuleStatus(val value: Int) {
    NotReady(0),
    Ready(1),
    OnlyCoffeeUnitReady(2),
    OnlyMilkUnitReady(3),
    Undef(0xf);

    /**
     * Only NotReady and Undef refuse, so units that are only partly ready still accept orders.
     */
    fun isReadyForOrder(): Boolean {
        return when (this) {
            NotReady, Undef -> false
            else -> true
        }
    }

    companion object {
        private val byCode = values().associateBy { it.value }

        fun fromHex(hex: String): ModuleStatus {
            // For example, "2" gives OnlyCoffeeUnitReady, and "7" gives Undef.
            return byCode[hex.toInt(16)] ?: Undef
        }
    }
}
