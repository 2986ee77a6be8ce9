/*
 * Defines the sealed family of elements with hex content, a size and a position. Label carries
 * font, alignment and hex RGB colours, defaulting to "FFFFFF" text on "010000". Image uses one
 * size for both width and height. QRCode, Button, Menu and Parameter pass Int.MAX_VALUE for width
 * and height and 0,0 for position. Parameter reuses its value as contentHex, and QRCode and Menu
 * pass empty content.
 */
package app.device.protocol

sealed class DataElement(
    val contentHex: String,
    val width: Int,
    val height: Int,
    val x: Int,
    val y: Int
) {
    class Label(
        contentHex: String,
        width: Int,
        height: Int,
        x: Int,
        y: Int,
        val fontSize: Int,
        val fontStyle: FontStyle,
        val textAlign: TextAlign,
        val fontColorRGB: String = "FFFFFF",
        val backgroundColorRGB: String = "010000",
        val image: Button? = null
    ): DataElement(contentHex, width, height, x, y) {

        /**
         * Apart from Normal at 0, each style's value is a distinct single bit.
         */
        enum class FontStyle(val value: Int) {
            Normal(0),
            Bold(1),
            Italic(2),
            Underline(4),
            Strikeout(8)
        }

        /**
         * Alignment codes are distinct bits 1, 2 and 4; no entry has 0.
         */
        enum class TextAlign(val value: Int) {
            Left(1),
            Center(2),
            Right(4),
        }
    }

    class Image(
        contentHex: String,
        size: Int,
        x: Int,
        y: Int
    ): DataElement(contentHex, size, size, x, y)

    /**
     * The content is empty; the payload is held in size, productKey and data.
     */
    class QRCode(
        val size: Int,
        val productKey: String,
        val data: String
    ): DataElement("", Int.MAX_VALUE, Int.MAX_VALUE, 0, 0)

    class Button(contentHex: String): DataElement(contentHex, Int.MAX_VALUE, Int.MAX_VALUE, 0, 0)

    /**
     * A menu entry holds its id, a main label and an optional second label.
     */
    class Menu(
        val menuId: Int,
        val label: Label,
        val extraLabel: Label? = null
    ): DataElement("", Int.MAX_VALUE, Int.MAX_VALUE, 0,0)

    /**
     * A machine parameter: its number, the index (hex) and the value (hex).
     */
    class Parameter(
        val number: Int,
        val index: String,
        val value: String
    ): DataElement(value, Int.MAX_VALUE, Int.MAX_VALUE, 0, 0)
}
