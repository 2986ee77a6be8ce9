/*
 * Maps an integer screen-state code to a state by ordinal; 0xFF and any unmatched code give Undef.
 */
package app.device.protocol

enum class BlockedScreenState {
    Idle,
    Running,
    Switch,
    Password,
    Undef;

    companion object {

        fun fromCode(code: Int)
                = byCode[code]
                ?: Undef

        private val byCode = values()
            .associateBy{ if (it == Undef) 0xff else it.ordinal }

    }

}
