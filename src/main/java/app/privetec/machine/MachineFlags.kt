package app.privetec.machine

class MachineFlags {

    @Volatile
    var isReady = false

    @Volatile
    var isActive = false

    // Changing the running state clears the collected arrays
    @Volatile
    var isRunning = false
        set(value) {
            // Every assignment clears names, values and codes, even if the value is unchanged.
            field = value
            names = arrayOf()
            values = arrayOf()
            codes = arrayOf()
        }

    @Volatile
    var isPaused = false

    @Volatile
    var isFaulted = false

    @Volatile
    var names = arrayOf<String>()

    @Volatile
    var values = arrayOf<String>()

    @Volatile
    var codes = arrayOf<String>()
}
