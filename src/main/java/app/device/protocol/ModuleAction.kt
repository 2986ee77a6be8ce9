/*
 * Decodes a module action from hex by ordinal, so entry order defines which number maps to which
 * action.
 */
package app.device.protocol

enum class ModuleAction {
    Idle,
    Queued,
    Suspended,
    Ending,
    EndCyc,
    Stopped,
    Started,
    Pumping,
    MilkInterrupt,
    CycleAborted,
    PwdrChute,
    CleanTabs,
    Preheat,
    Undef;

    companion object {
        private val actionsByOrdinal = values().associateBy { it.ordinal }

        fun fromHex(hex: String): ModuleAction {
            // For example, "0C" is 12, which gives Preheat; numbers past the last ordinal give
            // Undef, and non-hex text throws NumberFormatException.
            return actionsByOrdinal[hex.toInt(16)] ?: Undef
        }
    }
}
