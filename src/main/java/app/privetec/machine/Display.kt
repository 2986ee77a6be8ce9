/*
 * Keeps the order state of one machine screen. Each product code defaults to "00", which the
 * getters treat as no order. State, custom-screen flag and pressed button are atomics. The
 * companion builds one display per screen of a model.
 */
package app.privetec.machine

import app.device.protocol.MachineModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class Display(val position: Position) {

    @Volatile
    internal var coffee = "00"

    @Volatile
    internal var steam = "00"

    @Volatile
    internal var hotWater = "00"

    /**
     * Returns the first code that isn't "00", checking coffee, then steam, then hot water; e.g.
     * coffee "00", steam "12" gives "12", and all "00" gives null.
     */
    val orderedProduct: String?
        get() = when {
            coffee != "00" -> coffee
            steam != "00" -> steam
            hotWater != "00" -> hotWater
            else -> null
        }

    val isOrderedProduct
        get() = coffee != "00" || steam != "00" || hotWater != "00"

    val state = AtomicReference(State.WaitingForOrder)

    val isShowingCustomScreen = AtomicBoolean()

    val pressedButton = AtomicInteger()

    override fun toString() =
        "position@$position coffee@$coffee steam@$steam hotWater@$hotWater state@$state" +
            " isShowingCustomScreen@${isShowingCustomScreen.get()} pressedButton@${pressedButton.get()}"

    enum class Position(val value: Int) {
        Left(0),
        Right(1);

        companion object {
            private val valuesByCode = values().associateBy(Position::value)
            /**
             * requireNotNull throws IllegalArgumentException for any code other than 0 or 1.
             */
            fun fromValue(code: Int) = requireNotNull(valuesByCode[code])
        }
    }

    enum class State { WaitingForOrder, OrderedProduct, Blocked }

    companion object {
        /**
         * Cameo gets a single left display; e4 gets a left and a right one.
         */
        fun createDisplays(model: MachineModel) = when (model) {
            MachineModel.Cameo -> arrayOf(Display(Position.Left))
            MachineModel.e4 -> arrayOf(Display(Position.Left), Display(Position.Right))
        }
    }
}
