package app.device.io

import java.io.File

/**
 * Finds the device files of the serial drivers listed in /proc/tty/drivers.
 */
class DeviceFinder(
    private val drivers: File = File("/proc/tty/drivers"),
    private val devices: File = File("/dev")
) {
    data class Device(val file: File)

    /**
     * Each line of the drivers file is `name  /dev/prefix  major  minors  type`; for each driver
     * of type serial, the files under /dev whose path starts with its prefix.
     */
    fun findAll(): List<Device> {
        val prefixes = try {
            drivers.readLines()
                .map { it.trim().split(Regex("\\s+")) }
                .filter { it.size >= 5 && it.last() == "serial" }
                .map { it[1] }
        } catch (e: Exception) {
            emptyList()
        }
        return prefixes.flatMap { prefix ->
            val parent = File(prefix).parentFile ?: devices
            (parent.listFiles() ?: emptyArray())
                .filter { it.path.startsWith(prefix) }
                .sortedBy { it.path }
                .map { Device(it) }
        }.distinct()
    }
}
