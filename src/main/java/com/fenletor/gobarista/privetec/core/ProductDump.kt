package com.fenletor.gobarista.privetec.core

import app.device.protocol.BeanHopper
import app.device.protocol.ProductState
import app.device.protocol.ProductType
import app.privetec.machine.Display
import com.squareup.moshi.JsonClass
import java.nio.ByteBuffer

/**
 * The machine's record of one product made, read from the GetProductDump answer.
 */
@JsonClass(generateAdapter = true)
data class ProductDump(
    val day: Int,
    val month: Int,
    val year: Int,
    val second: Int,
    val minute: Int,
    val hour: Int,
    val cakePressBefore: Int,
    val cakePressAfter: Int,
    val cakePressFinal: Int,
    val cakePressHub: Int,
    val displayPosition: Display.Position,
    val powderQuantity: Int,
    val powderQuantityCtrl: Int,
    val extractTime: Int,
    val waterQuantity: Int,
    val waterTemp: Int,
    val productType: ProductType,
    val doubleProd: Boolean,
    val key: String,
    val beanHopper: BeanHopper,
    val outSide: Display.Position,
    val state: ProductState,
    val grindAdjustLeft: Int,
    val grindAdjustRight: Int,
    val refExtractTime: Int,
    val milkTemperature: Int,
    val steamPress: Int,
    val milkTime: Int,
    val rpmFoam: Int,
    val rpmMilk: Int,
    val boilerTemperature: Int,
    val mctTempFoam: Int,
    val mctTempMilk: Int,
    val mctTimeFoam: Int,
    val mctTimeMilk: Int,
    val milkInputTemperature: Int,
    val airQuantity: Int
) {
    companion object {
        /** Bytes of a product dump: 30 numbers of two bytes and 7 fields of one byte. */
        const val SIZE = 30 * 2 + 7

        /**
         * Reads the fields in the order above. Each number is two bytes, unsigned, high byte
         * first; display and outSide are the position values, productType, beanHopper and state
         * their codes, doubleProd 0 or 1, and key the product key byte (as two hex digits).
         */
        fun fromBytes(bytes: ByteArray): ProductDump {
            require(bytes.size >= SIZE) { "product dump of ${bytes.size} bytes" }
            val buffer = ByteBuffer.wrap(bytes)
            fun number() = buffer.short.toInt() and 0xFFFF
            fun byte() = buffer.get()
            return ProductDump(
                day = number(), month = number(), year = number(),
                second = number(), minute = number(), hour = number(),
                cakePressBefore = number(), cakePressAfter = number(),
                cakePressFinal = number(), cakePressHub = number(),
                displayPosition = Display.Position.fromValue(byte().toInt()),
                powderQuantity = number(), powderQuantityCtrl = number(), extractTime = number(),
                waterQuantity = number(), waterTemp = number(),
                productType = ProductType.fromByte(byte()),
                doubleProd = byte().toInt() != 0,
                key = "%02X".format(byte()),
                beanHopper = BeanHopper.fromByte(byte()),
                outSide = Display.Position.fromValue(byte().toInt()),
                state = ProductState.fromByte(byte()),
                grindAdjustLeft = number(), grindAdjustRight = number(), refExtractTime = number(),
                milkTemperature = number(), steamPress = number(), milkTime = number(),
                rpmFoam = number(), rpmMilk = number(), boilerTemperature = number(),
                mctTempFoam = number(), mctTempMilk = number(), mctTimeFoam = number(),
                mctTimeMilk = number(), milkInputTemperature = number(), airQuantity = number()
            )
        }
    }
}
