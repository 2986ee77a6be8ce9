/*
 * Gives each hide or show mode an integer code from 0 to 4.
 */
package app.device.protocol

enum class HideMode(val value: Int){
    HideAll(0),
    ShowOnLeft(1),
    HideOnLeft(2),
    ShowOnRight(3),
    HideOnRight(4)
}
