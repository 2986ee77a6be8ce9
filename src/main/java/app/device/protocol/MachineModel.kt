/*
 * Lists two machine models; entries carry no numeric code.
 */
package app.device.protocol

@Suppress("EnumEntryName")
enum class MachineModel {
    Cameo,
    e4
}
