package app.device.protocol

/**
 * The wire code is the ordinal, so entries must never be reordered or removed. Reserved entries
 * keep the later codes aligned.
 */
enum class ApiCommand {
    GetApiVersion,      // 0x00  get API version
    GetStatus,          // 0x01  get status
    DoProduct,          // 0x02  do product
    DoRinse,            // 0x03  do rinse
    StartCleaning,      // 0x04  start cleaning
    Reserved1,          // 0x05  <reserved>
    Reserved2,          // 0x06  <reserved>
    Reserved3,          // 0x07  <reserved>
    ScreenRinse,        // 0x08  screen rinse
    Reserved4,          // 0x09  <reserved>
    Reserved5,          // 0x0A  <reserved>
    Stop,               // 0x0B  stop
    GetRequests,        // 0x0C  get requests
    GetInfoMessages,    // 0x0D  get info messages
    MilkOutletRinse,    // 0x0E  milk outlet rinse
    DisplayAction,      // 0x0F  display action
    GetProductDump,     // 0x10  get product dump
    GetSensorValues,    // 0x11  get sensor values
    DoEtcCalibration,   // 0x12  do ETC calibration
    DoProductOfDisplay, // 0x13  do product of display
    GetProductParameters,   // 0x14  get product parameters
    GetMachineCounters, // 0x15
    BlockedScreenMode,  // 0x16  blocked screen mode
    GetBlockedScreenState,  // 0x17  get blocked screen state
    CustomScreen,       // 0x18  custom screen
    CustomScreenState,  // 0x19

    SendOrder,          // 0x1A
    GetOrder;           // 0x1B

    /**
     * Gives a two-digit uppercase hex code, for example Stop, ordinal 11, gives "0B".
     */
    val hex = String.format("%02X", ordinal)

    companion object {

        private val byOrdinal = values()
            .associateBy(ApiCommand::ordinal)

        fun fromHex(hex: String): ApiCommand? {
            // A string that is not hex throws NumberFormatException.
            val code = hex.toInt(16)
            // Codes above 0x1B return null.
            return byOrdinal[code]
        }

    }
}
