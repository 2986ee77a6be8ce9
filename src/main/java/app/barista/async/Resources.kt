/*
 * Builds the screen content for a coffee vending display as arrays of DataElement objects, and
 * holds the localized label text and image file names those screens use. The companion object
 * holds one shared Labels, Images and Elements instance. Labels must be filled through loadLabels,
 * and Elements needs setMenu before buildMenu. Page builders put a background button first and
 * then the labels. Each label's text is sent as uppercase hex, and its height comes from measuring
 * the text with Android's Paint at the scaled font size.
 */
package app.barista.async

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import app.core.AppPreferences
import app.device.Device
import app.device.protocol.DataElement
import app.device.protocol.DataElement.Label.FontStyle
import app.device.protocol.DataElement.Label.FontStyle.Bold
import app.device.protocol.DataElement.Label.FontStyle.Normal
import app.device.protocol.DataElement.Label.TextAlign.Center
import app.display.DisplayScale
import app.privetec.machine.Display
import com.fenletor.gobarista.R
import com.fenletor.gobarista.model.Menu
import com.fenletor.gobarista.model.Order
import com.fenletor.gobarista.model.Texts
import java.text.DecimalFormat
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * Groups the nested types; the shared instances live in the companion object, so every caller
 * reads the same label map and the same scale and language state.
 */
class Resources {
    /**
     * A fixed on-screen slot for a payment button in receiptElements.
     */
    data class ButtonCoordinates(val x: Int, val y: Int)

    companion object {
        val labels = Labels()
        val images = Images()
        val elements = Elements()
    }

    /**
     * Maps each payment method between the code found in order payments and the menu button id it
     * is shown under. The ids 1 to 4 stay distinct from Button.Cancel's 99.
     */
    enum class Payment(val code: String, val buttonId: Int) {
        Octopus("octopus", 1),
        CreditCard("credit_card", 2),
        AliPay("ALI", 3),
        WeChatPay("WX", 4);

        companion object {
            /**
             * Lookup tables are built once from values(). byCode("ALI") returns AliPay, and a code
             * not listed returns null rather than throwing.
             */
            private val codeMap = values().map { it.code to it }.toMap()
            private val idMap= values().map { it.buttonId to it }.toMap()

            fun byCode(code: String) = codeMap[code]
            fun byButtonId(id: Int) = idMap[id]
        }
    }

    enum class Button(val id: Int) {
        Cancel(99)
    }

    /**
     * File names only; the display side resolves them to images.
     */
    class Images {
        val outOfServiceImage		= "img_outofservice.jpg"
        val backgroundImage			= "img_background.jpg"
        val octopusIcon				= "ico_octopus.jpg"
        val creditCardsIcon			= "ico_creditcards.jpg"
        val alipayIcon				= "ico_alipay.jpg"
        val wechatIcon				= "ico_wechat.jpg"

        val terminalBackgroundImage	= "img_terminal_background.jpg"
        val successBackgroundImage	= "img_success_background.jpg"
        val errorBackgroundImage	= "img_error_background.jpg"
        val cancelIcon				= "ico_cancel.jpg"
    }

    /**
     * The code is also the key prefix Labels uses to pick a translation.
     */
    enum class Language(val code: String) {
        English("en"), TraditionalChinese("tc"), SimplifiedChinese("sc");

        companion object {
            private val values = Language.values().associateBy(Language::code)
            /**
             * Throws IllegalArgumentException for any code other than en, tc or sc.
             */
            fun fromCode(code: String) = requireNotNull(values[code])
        }
    }

    class Labels {
        /**
         * Keys are the language code, a dot and the label name. The map is synchronized so
         * loadLabels and getLabel can run on different threads.
         */
        private val dataSource = Collections.synchronizedMap(HashMap<String, String>())

        /**
         * Independent of Elements.language; switching one does not switch the other, so label text
         * and product names can come out in different languages unless both are set.
         */
        var language = AtomicReference(Language.English)

        /**
         * Stores all three translations for every entry. Loading again overwrites matching keys
         * and keeps the rest.
         */
        fun loadLabels(labels: Map<String, Texts>) {
            labels.forEach {
                dataSource["en.${it.key}"] = it.value.en
                dataSource["tc.${it.key}"] = it.value.tc
                dataSource["sc.${it.key}"] = it.value.sc
            }
        }

        /**
         * With TraditionalChinese selected, "app.text.x" looks up "tc.app.text.x". If that key is
         * missing, the key string itself is returned, so a missing translation shows on screen
         * instead of failing.
         */
        fun getLabel(label: String): String {
            val key = "${language.get().code}.${label}"
            return dataSource[key] ?: key
        }
    }

    class Elements {
        /**
         * The layout scale multiplies the base font sizes given to the display. The font scale is
         * applied again only inside measureText, so measured heights can differ from the size
         * actually sent.
         */
        val layoutScale = DisplayScale()
        val fontScale 	= DisplayScale()
        var language = AtomicReference(Language.English)
        /**
         * Uninitialized until setMenu runs; calling buildMenu earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var _menu: AtomicReference<Menu>

        fun setMenu(menu: Menu){
            // Replaces the whole AtomicReference instead of calling set on the existing one.
            this._menu = AtomicReference(menu)
        }

        /**
         * Welcome page
         */
        fun startupPage(): Array<DataElement> {
            // A success dialog with a title and no message, to which an image element is added.
            return successDialog(
                    Resources.labels.getLabel("app.text.startup.title"),
                    null).apply {
                // Takes the web service base URL from preferences, adds the path segment page.html
                // and a d query parameter holding the device UUID.
                val url = Uri.parse(AppPreferences.getStringWithDefault(R.string.pref_webServiceUrl_key, R.string.pref_webServiceUrl_def))
                        .buildUpon()
                        .appendPath("page.html")
                        .appendQueryParameter("d", Device.getUuid())
                        .build().toString()
                // Each char code of the URL is written as at least two uppercase hex digits,
                // matching the encoding used for the other text.
                add(DataElement.Image(url.toCharArray().joinToString("") { String.format("%02X", it.toInt()) }, 138, 331, 382))
            }.toTypedArray()
        }

        /**
         * Generate receipt which contains all available payment selections
         */
        fun receiptElements(order: Order): Array<DataElement> {
            val de = arrayListOf<DataElement>()
            de.add(DataElement.Button(images.backgroundImage))
            // The background goes in first, then the order details, then the selection prompt and
            // the buttons.
            addOrderDetails(de, order)

            var saleLabel = Resources.labels.getLabel("app.text.payment.selection")
            val saleFontSize = (13 * layoutScale.scale()).toInt()
            val salePS = measureText(saleLabel, saleFontSize)
            // The label is centred vertically on y=157 by subtracting half its measured height.
            // For a height of 20 it is placed at y=147.
            de.add(DataElement.Label(saleLabel.toByteArray().joinToString("") { String.format("%02X", it) }, 280+50, salePS.height(),
                    405, 157 - salePS.height()/2, saleFontSize, Normal, Center, "4A4A4A", "FFFFFF"))

            // generate a button for each known payment, one per free position
            val coordinates = arrayOf(
                    ButtonCoordinates(423, 222),
                    ButtonCoordinates(579, 222),
                    ButtonCoordinates(423, 336),
                    ButtonCoordinates(579, 336)
            )
            // Advances only when a payment is recognised. Unknown codes take no slot, and
            // recognised payments past the fourth are dropped.
            var index = 0
            order.payments.forEach {
                val payment = Payment.byCode(it.code)
                if (payment != null && index < coordinates.size) {
                    // Slots fill row by row: the first two recognised payments go to (423,222) and
                    // (579,222), the next two to y=336.
                    val position = coordinates[index++]
                    val de1 = DataElement.Label("", 138, 89, position.x, position.y, 1, Normal, Center,
                            image = DataElement.Button(when(payment) {
                                Payment.Octopus		-> images.octopusIcon
                                Payment.CreditCard		-> images.creditCardsIcon
                                Payment.AliPay			-> images.alipayIcon
                                Payment.WeChatPay		-> images.wechatIcon
                            }))
                    // Wrapping the icon label in a Menu element ties it to the payment's button
                    // id, which byButtonId can map back to a Payment.
                    de.add(DataElement.Menu(payment.buttonId, de1))
                }
            }

            // cancel button
            de.add(DataElement.Menu(Button.Cancel.id,
                    DataElement.Label("", 100, 36, 520, 496, 1, Normal, Center,
                            image = DataElement.Button(images.cancelIcon))
            ))

            // The cancel button is always last, whatever the payment list held.
            return de.toTypedArray()
        }

        /**
         * Octopus and CreditCard get the terminal background, only their icon and no cancel
         * button. AliPay and WeChatPay also get an image built from the order's matching payment
         * link, and a cancel button.
         */
        fun paymentElements(order: Order, payment: Payment) = arrayListOf<DataElement>().apply {
            // background
            add(DataElement.Button(when(payment) {
                Payment.Octopus		-> images.terminalBackgroundImage
                Payment.CreditCard		-> images.terminalBackgroundImage
                Payment.AliPay			-> images.backgroundImage
                Payment.WeChatPay		-> images.backgroundImage
            }))

            addOrderDetails(this, order)

            // add payment details
            var saleLabel = Resources.labels.getLabel(when(payment) {
                Payment.Octopus		-> "app.text.payment.octopus"
                Payment.CreditCard		-> "app.text.payment.creditcard"
                Payment.AliPay			-> "app.text.payment.alipay"
                Payment.WeChatPay		-> "app.text.payment.wechatpay"
            })
            val saleFontSize = (13 * layoutScale.scale()).toInt()
            val salePS = measureText(saleLabel, saleFontSize)
            add(DataElement.Label(saleLabel.toByteArray().joinToString("") { String.format("%02X", it) }, 280+50, salePS.height(),
                    405, 157 - salePS.height()/2, saleFontSize, Normal, Center, "4A4A4A", "FFFFFF"))

            // The icon goes 29 units below the bottom of the prompt, which is centred at y=157.
            var bottom = 157 + salePS.height() + 29
            val de1 = DataElement.Label("", 138, 89, 501, bottom, 1, Normal, Center,
                    image = DataElement.Button(when(payment) {
                        Payment.Octopus		-> images.octopusIcon
                        Payment.CreditCard		-> images.creditCardsIcon
                        Payment.AliPay			-> images.alipayIcon
                        Payment.WeChatPay		-> images.wechatIcon
                    }))
            add(de1)

            // Moves past the 89-unit-high icon.
            bottom += 89
            if(payment == Payment.AliPay || payment == Payment.WeChatPay) {
                // Centres the image in the space above the cancel button at y=496. For a prompt
                // height of 20: bottom is 157+20+29+89=295, blank is 201, and qcY is
                // 100+295-69=326.
                val blank = 496 - bottom
                val qcY = blank/2 + bottom - 69
                try {
                    // first throws NoSuchElementException when the order has no payment with this
                    // code. The catch then leaves out the image but still adds the cancel button.
                    val p = order.payments.first { it.code == payment.code }
                    add(DataElement.Image(p.link.toCharArray().joinToString("") { String.format("%02X", it.toInt()) }, 138, 501, qcY))
                } catch (ignored: Exception) { }

                // cancel button
                add(DataElement.Menu(Button.Cancel.id,
                        DataElement.Label("", 100, 36, 520, 496, 1, Normal, Center,
                                image = DataElement.Button(images.cancelIcon))))
            }
        }.toTypedArray()


        fun waitingPage() = successDialog(
                Resources.labels.getLabel("app.text.waiting.message"),
                null).toTypedArray()

        /**
         * Chooses the success or error dialog; both take a title and a message.
         */
        fun productElements(success: Boolean): Array<DataElement> {
            if(success)
                return successDialog(
                        Resources.labels.getLabel("app.text.doProductSuccessful.title"),
                        Resources.labels.getLabel("app.text.doProductSuccessful.message")
                ).toTypedArray()
            else
                return errorDialog(
                        Resources.labels.getLabel("app.text.doProductFailed.title"),
                        Resources.labels.getLabel("app.text.doProductFailed.message")
                ).toTypedArray()
        }

        fun productNotFoundElements(productNo: Int): Array<DataElement> {
            return errorDialog(
                    Resources.labels.getLabel("app.text.productNotFound.title"),
                    String.format(Resources.labels.getLabel("app.text.productNotFound.message"), productNo)
            ).toTypedArray()
        }

        fun unknownErrorPage() = errorDialog(
                Resources.labels.getLabel("app.text.unknownError.title"),
                Resources.labels.getLabel("app.text.unknownError.message")).toTypedArray()

        fun timeoutPage() = errorDialog(
                Resources.labels.getLabel("app.text.timeout.title"),
                Resources.labels.getLabel("app.text.timeout.message")).toTypedArray()

        fun errorPage() = errorDialog(
                Resources.labels.getLabel("app.text.payment.error.title"),
                Resources.labels.getLabel("app.text.payment.error.message")).toTypedArray()

        fun cancelPage() = successDialog(
                Resources.labels.getLabel("app.text.payment.cancel.title"),
                Resources.labels.getLabel("app.text.payment.cancel.message")).toTypedArray()

        fun paymentSuccessPage() = successDialog(
			Resources.labels.getLabel("app.text.paymentSuccessful.title"),
			Resources.labels.getLabel("app.text.paymentSuccessful.message")).toTypedArray()

		/**
		 * Build menu element
		 */
		fun buildMenu(): Array<DataElement> {
			val data = arrayListOf<DataElement>()
			// The sub-menu index picks the element sizes, so only indexes equal to the Left or
			// Right position values are allowed. Any other index, such as a third sub-menu, throws
			// IllegalArgumentException.
			_menu.get().subMenus.forEachIndexed { index, subMenu ->
				val categoryNoQRSize = when (index) {
					Display.Position.Left.value -> 146
					Display.Position.Right.value -> 147
					else -> throw IllegalArgumentException()
				}
				val categoryPriceSize = when {
					index == Display.Position.Left.value -> 170
					index == Display.Position.Right.value -> 171
					else -> throw IllegalArgumentException()
				}

				// Each coffee adds two elements keyed by its code in hex: one with the name in
				// Elements.language, one with the description. Both texts are encoded as UTF-8
				// bytes in hex.
				subMenu.coffees.forEach { coffee ->
					data.add(DataElement.QRCode(categoryNoQRSize, String.format("%02X", coffee.code),
						when (language.get()) {
							Language.English -> coffee.names.en
							Language.TraditionalChinese -> coffee.names.tc
							Language.SimplifiedChinese -> coffee.names.sc
						}.toByteArray().joinToString("") { String.format("%02X", it) }))

					data.add(DataElement.QRCode(categoryPriceSize, String.format("%02X", coffee.code),
						coffee.description.toByteArray().joinToString("") { String.format("%02X", it) }))
				}

			}
			return data.toTypedArray()
		}

		/**
		 * Measures the tight bounding box of the text at fontSize times the font scale. Callers
		 * use only its height to position labels.
		 */
		private fun measureText(text: String, fontSize: Int, fontStyle: FontStyle = FontStyle.Normal): Rect {
			val p = Paint()
			p.typeface = when(fontStyle) {
				FontStyle.Bold -> Typeface.DEFAULT_BOLD
				else -> Typeface.DEFAULT
			}
			p.textSize = (fontSize * fontScale.scale()).toFloat()
			val bound = Rect()
			p.getTextBounds(text, 0, text.length, bound)
			return bound
		}

		private fun errorDialog(title: String, message: String?): ArrayList<DataElement> {
            return arrayListOf<DataElement>().apply {
                add(DataElement.Button(images.errorBackgroundImage))

                // top for first label, else mid point
                val tps = (24 * layoutScale.scale()).toInt()
                val mps = (20 * layoutScale.scale()).toInt()
                val gap = 40

                // dialog title
                val titlePS = measureText(title, tps, Bold)
                add(DataElement.Label(title.toByteArray().joinToString("") { String.format("%02X", it) }, 670, titlePS.height(),
                        65, 300, tps, Bold, Center, "FFFFFF", "2D2D2D"))

                // dialog message
                if(message != null) {
                    // The message is centred 40 units below the title's bottom edge. With a title
                    // height of 30 and a message height of 24, pos is 370 and the label goes at
                    // y=358.
                    val pos = 300 + titlePS.height() + gap
                    val messagePS = measureText(message, mps, Normal)
                    add(DataElement.Label(message.toByteArray().joinToString("") { String.format("%02X", it) }, 670, messagePS.height(), 65,
                            pos - messagePS.height()/2, mps, Normal, Center, "9B9B9B", "2D2D2D"))
                }
            }
        }

        private fun successDialog(title: String, message: String?): ArrayList<DataElement> {
            return arrayListOf<DataElement>().apply {
                add(DataElement.Button(images.successBackgroundImage))

                val tps = (24 * layoutScale.scale()).toInt()
                val gap = 60

                // dialog title
                val titlePS = measureText(title, tps, Bold)
                add(DataElement.Label(title.toByteArray().joinToString("") { String.format("%02X", it) }, 670, titlePS.height(),
                        65, 300, tps, Bold, Center, "FFFFFF", "2D2D2D"))

                // dialog message
                if(message != null) {
                    val mps = (20 * layoutScale.scale()).toInt()
                    // Unlike errorDialog, the gap here is 60 and the message's top is placed at
                    // pos without subtracting half its height.
                    val pos = 300 + titlePS.height() + gap
                    val messagePS = measureText(message, mps, Normal)
                    add(DataElement.Label(message.toByteArray().joinToString("") { String.format("%02X", it) }, 670, messagePS.height(), 65,
                            pos, mps, Normal, Center, "9B9B9B", "2D2D2D"))
                }
            }
        }

        private fun addOrderDetails(de: ArrayList<DataElement>, order: Order): ArrayList<DataElement> {
            // product name
            val productName = when (requireNotNull(language.get())) {
                Language.English -> order.coffee.names.en
                Language.TraditionalChinese -> order.coffee.names.tc
                Language.SimplifiedChinese -> order.coffee.names.sc
            }
            val productNameFontSize = (22 * layoutScale.scale()).toInt()
            val productNamePS = measureText(productName, productNameFontSize)
            // The name is centred on y=156 in the left column at x=65.
            de.add(DataElement.Label(productName.toByteArray().joinToString("") { String.format("%02X", it) }, 280+50, productNamePS.height(),
                    65, 156 - productNamePS.height()/2, productNameFontSize, Normal, Center, backgroundColorRGB = "2D2D2D"))

            // order number
            val orderNoPrefixLabel = Resources.labels.getLabel("app.text.payment.orderNo")
            val orderNoPrefixFontSize = (16 * layoutScale.scale()).toInt()
            val orderNoPrefixLabelPS = measureText(orderNoPrefixLabel, orderNoPrefixFontSize, Normal)
            de.add(DataElement.Label(orderNoPrefixLabel.toByteArray().joinToString("") { String.format("%02X", it) }, 280+50, orderNoPrefixLabelPS.height(),
                    65, 220, orderNoPrefixFontSize, Normal, Center, "9B9B9B", "2D2D2D"))
            val orderNoFontSize = (20 * layoutScale.scale()).toInt()
            val orderNoPS = measureText(order.no, orderNoFontSize, Normal)
            // The order number starts 12 units plus its own height below the prefix at y=220.
            de.add(DataElement.Label(order.no.toCharArray().joinToString("") { String.format("%02X", it.toInt()) }, 280+50, orderNoPS.height(),
                    65, 220 + 12 + orderNoPS.height(), orderNoFontSize, Normal, Center, backgroundColorRGB = "2D2D2D"))

            // order price
            val mLabel = Resources.labels.getLabel("app.text.payment.price")
            val mLabelFontSize = (16 * layoutScale.scale()).toInt()
            val mLabelPS = measureText(mLabel, mLabelFontSize, Normal)
            de.add(DataElement.Label(mLabel.toByteArray().joinToString("") { String.format("%02X", it) }, 280+50, mLabelPS.height(),
                    65, 439, mLabelFontSize, Normal, Center, "9B9B9B", "2D2D2D"))
            // With an amount of 1234.5 and comma grouping in the default locale, this gives "$
            // 1,234.50". The grouping and decimal symbols follow the default locale.
            val priceText = "$ ${DecimalFormat("#,##0.00").format(order.amount)}"
            val mFontSize = (30 * layoutScale.scale()).toInt()
            val mPS = measureText(priceText, mFontSize, Bold)
            de.add(DataElement.Label(priceText.toCharArray().joinToString("") { String.format("%02X", it.toInt()) }, 280+50, mPS.height(),
                    65, 439 + 6 + mLabelPS.height(), mFontSize, Bold, Center, backgroundColorRGB = "2D2D2D"))
            // Returns the same list it was given, after appending the six labels to it.
            return de
        }
    }
}
