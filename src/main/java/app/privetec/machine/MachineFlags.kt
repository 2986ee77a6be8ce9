package app.privetec.machine

class MachineFlags {

    @Volatile
    var justReset = false

    @Volatile
    var productDumpAvailable = false

    // Setting whether info messages are available clears the collected messages
    @Volatile
    var infoMessagesAvailable = false
        set(value) {
            // Every assignment clears the messages, even if the value is unchanged.
            field = value
            warnings = arrayOf()
            serviceMessages = arrayOf()
            errors = arrayOf()
        }

    @Volatile
    var haveRequestSet = false

    @Volatile
    var steamBoilerWaterAboveSensor = false

    @Volatile
    var warnings = arrayOf<String>()

    @Volatile
    var serviceMessages = arrayOf<String>()

    @Volatile
    var errors = arrayOf<String>()
}
