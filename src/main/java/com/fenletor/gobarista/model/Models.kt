package com.fenletor.gobarista.model

import app.privetec.machine.Display
import com.squareup.moshi.JsonClass

/*
 * The web service's data, with the fields exactly as their generated adapters in this package
 * build them; Moshi finds each adapter by the class name.
 */

@JsonClass(generateAdapter = true)
data class Texts(val en: String, val tc: String, val sc: String)

@JsonClass(generateAdapter = true)
data class AppInformation(val versionCode: Int, val downloadPath: String)

@JsonClass(generateAdapter = true)
data class AppInitResponse(
    val statusCode: Int,
    val message: String,
    val labels: Map<String, Texts>?,
    val app: AppInformation?
)

/** One product of the menu: the machine's product key (code), its names and a description. */
@JsonClass(generateAdapter = true)
data class Coffee(val code: Int, val names: Texts, val description: String)

/** The coffees of one display; the sub-menu's index is the display position. */
@JsonClass(generateAdapter = true)
data class SubMenu(val coffees: Array<Coffee>)

@JsonClass(generateAdapter = true)
data class Menu(val subMenus: Array<SubMenu>)

@JsonClass(generateAdapter = true)
data class Payment(val code: String, val invoiceNo: String, val names: Texts, val link: String)

@JsonClass(generateAdapter = true)
data class Order(
    val no: String,
    val date: String,
    val time: String,
    val amount: Float,
    val coffee: Coffee,
    val payments: Array<Payment>
)

@JsonClass(generateAdapter = true)
data class OrderStatus(val paidStatus: Int)

@JsonClass(generateAdapter = true)
data class QueryOrderResponse(val statusCode: Int, val message: String, val order: OrderStatus)

@JsonClass(generateAdapter = true)
data class PaymentResult(val orderNo: String, val paid: Boolean)

/** A superuser command received over MQTT, told apart by its "type". */
sealed class SuCommand {
    abstract val type: Type

    enum class Type(val value: String) {
        DoProduct("doProduct")
    }

    @JsonClass(generateAdapter = true)
    data class DoProduct(
        override val type: Type,
        val display: Display.Position,
        val productKey: String
    ) : SuCommand()
}
